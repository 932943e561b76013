package com.dalrotia.xiaotanle.update;

/**
 * 空服务，不做任何事情
 */
public class EmptyService {
}
