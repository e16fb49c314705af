package com.ellerix.park.domain.vo.full;

import lombok.Data;

/**
 * 车牌在抓拍图中的位置
 */
@Data
public class PosVO {
}
