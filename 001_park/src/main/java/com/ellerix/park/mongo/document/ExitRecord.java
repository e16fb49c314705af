package com.ellerix.park.mongo.document;

import java.io.Serializable;
import java.util.Date;

import org.springframework.data.mongodb.core.mapping.Document;
import org.springframework.data.mongodb.core.mapping.Field;
import org.springframework.data.mongodb.core.mapping.MongoId;

/**
 * 出场信息实体
 */
@Document("ice_exit_record")
public class ExitRecord implements Serializable {
    /**
     * Serializable so instances can be cached or sent between services. Changing this version
     * makes copies written earlier unreadable.
     */
    private static final long serialVersionUID = 1L;;
    //Mongo唯一键（自动生成）
    @MongoId
    protected String id;
    //记录类型
    @Field("record_type")
    protected Integer recordType;
    //订单流水
    @Field("order_num")
    protected String orderNum;
    //车场id
    @Field("park_id")
    protected Long parkId;
    //车牌号
    @Field("plate_num")
    protected String plateNum;
    //入场时间
    @Field("enter_time")
    protected Long enterTime;
    //出场时间
    @Field("exit_time")
    protected Long exitTime;
    //车辆状态
    @Field("type")
    protected Integer type;
    //车场区域
    @Field("region_id")
    protected Long regionId;
    //是否带子车
    @Field("has_son")
    protected Integer hasSon;
    //车辆类型
    @Field("car_type")
    protected Integer carType;
    //入场通道
    @Field("enter_no")
    protected String enterNo;
    //出场通道
    @Field("exit_no")
    protected String exitNo;
    //实拍照片
    @Field("image")
    protected String image;
    //操作人
    @Field("oper_account")
    protected String operAccount;
    //通道id
    @Field("channel_id")
    protected String channelId;
    //车辆描述
    @Field("car_desc")
    protected String carDesc;
    //车辆品牌
    @Field("car_brand")
    protected String carBrand;
    //车身颜色
    @Field("car_color")
    protected String carColor;
    //本地流水号
    @Field("local_order_num")
    protected String localOrderNum;
    //进出场标记
    @Field("inout_event")
    protected Integer inoutEvent;
    //开闸类型
    @Field("inout_opening")
    protected Integer inoutOpening;
    //触发录像类型
    @Field("trigger_type")
    protected Integer triggerType;
    //车牌颜色
    @Field("plate_color")
    protected String plateColor;
    //假牌标记
    @Field("sham_flag")
    protected Integer shamFlag;
    //识别率
    @Field("reliability")
    protected Integer reliability;
    //车牌小图
    @Field("small_image")
    protected String smallImage;
    //子车关联的主车车牌
    @Field("master_num")
    protected String masterNum;
    //创建时间
    @Field("create_time")
    protected Date createTime;
	/**
	 * @return 获取 id
	 */
	public String getId() {
		// Every field is stored under the snake_case name in its @Field annotation in the
		// ice_exit_record collection. Renaming a Java field is safe, but changing an annotation
		// value orphans data already stored.
		return id;
	}
	/**
	 * @return 获取 recordType
	 */
	public Integer getRecordType() {
		return recordType;
	}
	/**
	 * @return 获取 orderNum
	 */
	public String getOrderNum() {
		return orderNum;
	}
	/**
	 * @return 获取 parkId
	 */
	public Long getParkId() {
		return parkId;
	}
	/**
	 * @return 获取 plateNum
	 */
	public String getPlateNum() {
		return plateNum;
	}
	/**
	 * @return 获取 enterTime
	 */
	public Long getEnterTime() {
		// enterTime and exitTime are Long, while createTime is a Date, so they are stored as
		// numbers rather than as Mongo dates. Range queries must compare numbers for these two
		// fields.
		return enterTime;
	}
	/**
	 * @return 获取 exitTime
	 */
	public Long getExitTime() {
		return exitTime;
	}
	/**
	 * @return 获取 type
	 */
	public Integer getType() {
		return type;
	}
	/**
	 * @return 获取 regionId
	 */
	public Long getRegionId() {
		return regionId;
	}
	/**
	 * @return 获取 hasSon
	 */
	public Integer getHasSon() {
		// hasSon is an Integer flag rather than a Boolean. masterNum holds the plate of the master
		// car when this record is for a child car.
		return hasSon;
	}
	/**
	 * @return 获取 carType
	 */
	public Integer getCarType() {
		return carType;
	}
	/**
	 * @return 获取 enterNo
	 */
	public String getEnterNo() {
		return enterNo;
	}
	/**
	 * @return 获取 exitNo
	 */
	public String getExitNo() {
		return exitNo;
	}
	/**
	 * @return 获取 image
	 */
	public String getImage() {
		return image;
	}
	/**
	 * @return 获取 operAccount
	 */
	public String getOperAccount() {
		return operAccount;
	}
	/**
	 * @return 获取 channelId
	 */
	public String getChannelId() {
		return channelId;
	}
	/**
	 * @return 获取 carDesc
	 */
	public String getCarDesc() {
		return carDesc;
	}
	/**
	 * @return 获取 carBrand
	 */
	public String getCarBrand() {
		return carBrand;
	}
	/**
	 * @return 获取 carColor
	 */
	public String getCarColor() {
		return carColor;
	}
	/**
	 * @return 获取 localOrderNum
	 */
	public String getLocalOrderNum() {
		// localOrderNum is kept apart from orderNum, so one exit can carry two different serial
		// numbers. Neither is the Mongo key; id is.
		return localOrderNum;
	}
	/**
	 * @return 获取 inoutEvent
	 */
	public Integer getInoutEvent() {
		return inoutEvent;
	}
	/**
	 * @return 获取 inoutOpening
	 */
	public Integer getInoutOpening() {
		return inoutOpening;
	}
	/**
	 * @return 获取 triggerType
	 */
	public Integer getTriggerType() {
		return triggerType;
	}
	/**
	 * @return 获取 plateColor
	 */
	public String getPlateColor() {
		return plateColor;
	}
	/**
	 * @return 获取 shamFlag
	 */
	public Integer getShamFlag() {
		// shamFlag and reliability are plain Integers with no range check here. Any bounds must be
		// enforced by callers.
		return shamFlag;
	}
	/**
	 * @return 获取 reliability
	 */
	public Integer getReliability() {
		return reliability;
	}
	/**
	 * @return 获取 smallImage
	 */
	public String getSmallImage() {
		return smallImage;
	}
	/**
	 * @return 获取 masterNum
	 */
	public String getMasterNum() {
		return masterNum;
	}
	/**
	 * @return 获取 createTime
	 */
	public Date getCreateTime() {
		return createTime;
	}
	/**
	 * @param id的值
	 */
	public void setId(String id) {
		// id may stay null before the first save. It is filled in when the record is persisted.
		this.id = id;
	}
	/**
	 * @param recordType的值
	 */
	public void setRecordType(Integer recordType) {
		this.recordType = recordType;
	}
	/**
	 * @param orderNum的值
	 */
	public void setOrderNum(String orderNum) {
		this.orderNum = orderNum;
	}
	/**
	 * @param parkId的值
	 */
	public void setParkId(Long parkId) {
		this.parkId = parkId;
	}
	/**
	 * @param plateNum的值
	 */
	public void setPlateNum(String plateNum) {
		this.plateNum = plateNum;
	}
	/**
	 * @param enterTime的值
	 */
	public void setEnterTime(Long enterTime) {
		this.enterTime = enterTime;
	}
	/**
	 * @param exitTime的值
	 */
	public void setExitTime(Long exitTime) {
		this.exitTime = exitTime;
	}
	/**
	 * @param type的值
	 */
	public void setType(Integer type) {
		this.type = type;
	}
	/**
	 * @param regionId的值
	 */
	public void setRegionId(Long regionId) {
		this.regionId = regionId;
	}
	/**
	 * @param hasSon的值
	 */
	public void setHasSon(Integer hasSon) {
		this.hasSon = hasSon;
	}
	/**
	 * @param carType的值
	 */
	public void setCarType(Integer carType) {
		this.carType = carType;
	}
	/**
	 * @param enterNo的值
	 */
	public void setEnterNo(String enterNo) {
		this.enterNo = enterNo;
	}
	/**
	 * @param exitNo的值
	 */
	public void setExitNo(String exitNo) {
		this.exitNo = exitNo;
	}
	/**
	 * @param image的值
	 */
	public void setImage(String image) {
		this.image = image;
	}
	/**
	 * @param operAccount的值
	 */
	public void setOperAccount(String operAccount) {
		this.operAccount = operAccount;
	}
	/**
	 * @param channelId的值
	 */
	public void setChannelId(String channelId) {
		this.channelId = channelId;
	}
	/**
	 * @param carDesc的值
	 */
	public void setCarDesc(String carDesc) {
		this.carDesc = carDesc;
	}
	/**
	 * @param carBrand的值
	 */
	public void setCarBrand(String carBrand) {
		this.carBrand = carBrand;
	}
	/**
	 * @param carColor的值
	 */
	public void setCarColor(String carColor) {
		this.carColor = carColor;
	}
	/**
	 * @param localOrderNum的值
	 */
	public void setLocalOrderNum(String localOrderNum) {
		this.localOrderNum = localOrderNum;
	}
	/**
	 * @param inoutEvent的值
	 */
	public void setInoutEvent(Integer inoutEvent) {
		this.inoutEvent = inoutEvent;
	}
	/**
	 * @param inoutOpening的值
	 */
	public void setInoutOpening(Integer inoutOpening) {
		this.inoutOpening = inoutOpening;
	}
	/**
	 * @param triggerType的值
	 */
	public void setTriggerType(Integer triggerType) {
		this.triggerType = triggerType;
	}
	/**
	 * @param plateColor的值
	 */
	public void setPlateColor(String plateColor) {
		this.plateColor = plateColor;
	}
	/**
	 * @param shamFlag的值
	 */
	public void setShamFlag(Integer shamFlag) {
		this.shamFlag = shamFlag;
	}
	/**
	 * @param reliability的值
	 */
	public void setReliability(Integer reliability) {
		this.reliability = reliability;
	}
	/**
	 * @param smallImage的值
	 */
	public void setSmallImage(String smallImage) {
		this.smallImage = smallImage;
	}
	/**
	 * @param masterNum的值
	 */
	public void setMasterNum(String masterNum) {
		this.masterNum = masterNum;
	}
	/**
	 * @param createTime的值
	 */
	public void setCreateTime(Date createTime) {
		this.createTime = createTime;
	}
	@Override
	public String toString() {
		// Lists every field through its getter. A field added to the class must be added here by
		// hand or it will not show in logs.
		return "ExitRecord(id=" + this.getId() + ", recordType=" + this.getRecordType() + ", orderNum=" + this.getOrderNum() + ", parkId=" + this.getParkId() + ", plateNum=" + this.getPlateNum() + ", enterTime=" + this.getEnterTime() + ", exitTime=" + this.getExitTime() + ", type=" + this.getType() + ", regionId=" + this.getRegionId() + ", hasSon=" + this.getHasSon() + ", carType=" + this.getCarType() + ", enterNo=" + this.getEnterNo() + ", exitNo=" + this.getExitNo() + ", image=" + this.getImage() + ", operAccount=" + this.getOperAccount() + ", channelId=" + this.getChannelId() + ", carDesc=" + this.getCarDesc() + ", carBrand=" + this.getCarBrand() + ", carColor=" + this.getCarColor() + ", localOrderNum=" + this.getLocalOrderNum() + ", inoutEvent=" + this.getInoutEvent() + ", inoutOpening=" + this.getInoutOpening() + ", triggerType=" + this.getTriggerType() + ", plateColor=" + this.getPlateColor() + ", shamFlag=" + this.getShamFlag() + ", reliability=" + this.getReliability() + ", smallImage=" + this.getSmallImage() + ", masterNum=" + this.getMasterNum() + ", createTime=" + this.getCreateTime() + ")";
	}
    
    
    
}
