package com.ellerix.park.service.down.p2r.impl;

import org.springframework.stereotype.Service;

/**
 * 机器人打印机信息下发
 */
@Service
public class PrintInfoServiceImpl {
}
