package com.fenberia.coffice.event;

/**
 * 检查版本事件：引导页或广告页关闭后发出
 */
public class CheckVersionEvent {
}
