package com.ellerix.common.constants;

/**
 * Stand-in for the platform's shared kinds of device warning logs.
 */
public enum LogWarnTypeEnum {
    开闸失败,
    屏显语音失败
}
