/*
 * Maps the numeric control-card type codes to named card types. A static table built once from
 * values() lets getByType resolve a code, and any code not declared here, such as 30, gives null.
 */
package com.ellerix.park.service.down.full.controlcard;

import java.util.HashMap;
import java.util.Map;

/**
 * 控制卡类型
 */
public enum ControlCardTypeEnum {
    FANG_KONG(18, "方控"),
    DTONG_LCD(4, "道通LCD"),
    DTONG_LED(6, "道通LED"),;
    private int type;
    private String desc;

    /**
     * Keyed by type code, so two constants sharing a code would leave only the later one
     * reachable.
     */
    private static final Map<Integer, ControlCardTypeEnum> NAME_MAP;

    static {
        ControlCardTypeEnum[] cmds = ControlCardTypeEnum.values();
        NAME_MAP = new HashMap<>(cmds.length);
        for (ControlCardTypeEnum cmd : cmds) {
            NAME_MAP.put(cmd.getType(), cmd);
        }
    }

    ControlCardTypeEnum(int type, String desc) {
        this.type = type;
        this.desc = desc;
    }

    public static ControlCardTypeEnum getByType(int type) {
        return NAME_MAP.get(type);
    }

    public int getType() {
        return type;
    }

    public String getDesc() {
        return desc;
    }
}
