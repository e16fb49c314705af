/*
 * Serializable bean for a plate record tied to a park and a request, with static helpers that
 * translate between numeric plate colour codes 1 to 5 and Chinese colour names. Both helpers fall
 * back to blue, code 1, for missing or unrecognised input, so neither returns null.
 */
package com.ellerix.park.domain.entity.park;

import java.io.Serializable;
import java.util.Date;

import lombok.Getter;
import lombok.Setter;
import lombok.ToString;
import org.apache.http.util.TextUtils;

@Getter
@Setter
@ToString
public class ParkSignPlate implements Serializable {

    /**
     * id
     */
    private Long id;

    /**
     * 车牌
     */
    private String plateNum;

    /**
     * 车场id
     */
    private Integer parkId;

    /**
     * 请求车牌订单
     */
    private String requestId;

    /**
     * 车场编码
     */
    private String parkCode;

    /**
     * 是否故障  1  正常  0故障
     */
    private Integer noSense;

    /**
     * 金额阈值
     */
    private Integer moneyLimit;

    /**
     * 离场缴费 1 是  0 否
     */
    private Integer departurePay;

    /**
     * 插入时间
     */
    private Date createTime;


    /**
     * 车牌更新时间
     */
    private Date updateTime;

    /**
     * 车牌颜色 预留字段
     */
    private String plateColor;




    /**
     * Static overload taking a numeric code, separate from the Lombok getter of the String field;
     * for example 3 gives 白色, while null or an unknown code such as 9 gives 蓝色.
     */
    public static String getPlateColor(Integer plateColor){
        if(plateColor == null){
            return "蓝色";
        }
        String plateColorStr = "蓝色";
        switch (plateColor){
            case 1:
                plateColorStr = "蓝色";
                break;
            case 2:
                plateColorStr = "黄色";
                break;
            case 3:
                plateColorStr = "白色";
                break;
            case 4:
                plateColorStr = "黑色";
                break;
            case 5:
                plateColorStr = "绿色";
                break;
        }
        return plateColorStr;
    }

    /**
     * Null or empty input returns 1 before the switch, which would throw on a null string;
     * whitespace-only or unmatched names also end as 1.
     */
    public static int convertPlateColor(String color){
        if(TextUtils.isEmpty(color)){
            return 1;
        }
        int plateColor = 1;
        switch (color){
            case "蓝色":
                plateColor = 1;
                break;
            case "黄色":
                plateColor = 2;
                break;
            case "白色":
                plateColor = 3;
                break;
            case "黑色":
                plateColor = 4;
                break;
            case "绿色":
                plateColor = 5;
                break;
            // 黄绿色 shares code 5 with 绿色, so converting it and mapping the code back yields 绿色.
            case "黄绿色":
                plateColor = 5;
                break;
        }
        return plateColor;
    }

}
