/*
 * Maps one vehicle entry into the ice_enter_record MongoDB collection through Spring Data, with
 * each field bound to a snake_case key by @Field. The id is the Mongo document key. enterTime is
 * held as a Long, while createTime is a Date. Lombok @Data supplies accessors, equals, hashCode
 * and toString over all fields.
 */
package com.ellerix.park.mongo.document;

import java.io.Serializable;
import java.util.Date;

import lombok.Data;
import org.springframework.data.mongodb.core.mapping.Document;
import org.springframework.data.mongodb.core.mapping.Field;
import org.springframework.data.mongodb.core.mapping.MongoId;

/**
 * 入场信息实体
 */
@Data
@Document("ice_enter_record")
public class EnterRecord implements Serializable {

    /**
     * Fixed so serialized copies stay readable after compatible field changes; it must be changed
     * when the layout changes incompatibly.
     */
    private static final long serialVersionUID = 1L;
    //Mongo唯一键（自动生成）
    @MongoId
    private String id;
    //订单流水
    @Field("order_num")
    private String orderNum;
    //车场id
    @Field("park_id")
    private Long parkId;
    //车场编号
    @Field("park_code")
    private String parkCode;
    //车牌号
    @Field("plate_num")
    private String plateNum;
    //入场时间
    @Field("enter_time")
    private Long enterTime;
    //车辆状态
    @Field("type")
    private Integer type;
    //车辆类型
    @Field("car_type")
    private Integer carType;
    //入场通道
    @Field("enter_no")
    private String enterNo;
    //实拍照片
    @Field("image")
    private String image;
    //车牌小图
    @Field("small_image")
    private String smallImage;
    //操作人
    @Field("oper_account")
    private String operAccount;
    //通道id
    @Field("channel_id")
    private String channelId;
    //车辆描述
    @Field("car_desc")
    private String carDesc;
    //车身颜色
    @Field("car_color")
    private String carColor;
    //车牌颜色
    @Field("plate_color")
    private String plateColor;
    //进出场标记
    @Field("inout_event")
    private Integer inoutEvent;
    //开闸标记
    @Field("open_flag")
    private Integer openFlag;
    //触发类型
    @Field("trigger_type")
    private Integer triggerType;
    //假牌标记
    @Field("sham_flag")
    private Integer shamFlag;
    //识别率
    @Field("reliability")
    private Integer reliability;
    //创建时间
    @Field("create_time")
    private Date createTime;
}
