/*
 * Gives one shared builder per requested control-card type code. Each builder is created on first
 * request and kept in a static concurrent map for later calls.
 */
package com.ellerix.park.service.down.full.controlcard;

import com.ellerix.park.service.down.full.controlcard.baisheng.BaiShengLcdCardService;
import com.ellerix.park.service.down.full.controlcard.dtong_lcd.DtongLcdCardService;
import com.ellerix.park.service.down.full.controlcard.dtong_led.DtongLedCardService;
import com.ellerix.park.service.down.full.controlcard.kefa_led.KefaLedCardService;
import com.ellerix.park.service.down.full.controlcard.vertical_2x8.FangKongCardService;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 控制卡类型服务工厂
 */
public class ControlCardTypeServiceFactory {

    private static final Logger log = LoggerFactory.getLogger(ControlCardTypeServiceFactory.class);
    /**
     * The cache lives for the life of the class and is never cleared, so a builder is reused
     * across all callers.
     */
    private static Map<Integer, IControlCardTypeBuilder> instanceMap = new ConcurrentHashMap<>();

    /**
     * 按控制卡类型获取生成器，实例按类型缓存，未知类型默认使用方控
     */
    public static IControlCardTypeBuilder getControlCardTypeBuilder(Integer type) {
        // The Integer is unboxed for the switch, so a null type throws NullPointerException. This
        // first switch only logs, and code 19 gets no log line even though it has its own builder.
        switch (type) {
            case 18:
                log.info("使用方控控制卡生成器");
                break;
            case 4:
                log.info("使用道通LCD控制卡生成器");
                break;
            case 6:
                log.info("使用道通LED控制卡生成器");
                break;
            case 30:
                log.info("使用百胜LCD控制卡生成器");
                break;
            default:
                break;
        }
        // Entries are keyed by the requested code, not by builder class. Codes 7 and 99, for
        // example, each get their own cached FangKong instance.
        if (instanceMap.containsKey(type)) {
            return instanceMap.get(type);
        }
        IControlCardTypeBuilder builder = null;
        switch (type) {
            case 18:
                builder = new FangKongCardService();
                break;
            case 4:
                builder = new DtongLcdCardService();
                break;
            case 6:
                builder = new DtongLedCardService();
                break;
            case 19:
                builder = new KefaLedCardService();
                break;
            case 30:
                builder = new BaiShengLcdCardService();
                break;
            // Any code without its own case falls back to the FangKong builder instead of failing.
            default:
                log.info("没有匹配的控制卡生成器，默认使用方控控制卡生成器");
                builder = new FangKongCardService();
                break;
        }
        instanceMap.put(type, builder);
        return builder;
    }
}
