package com.valvotra.benteacher.entity;

import java.io.Serializable;

/**
 * 任务缓存列表的元素类型
 */
public class ListInfo implements Serializable {
}
