package com.ellerix.park.service.handle.showsay;

import org.springframework.stereotype.Component;

/**
 * LED屏语音：车道管理持有它，播报文案由CommonSayHandle按结果与通道语音模板给出
 */
@Component
public class LedSayHandle {
}
