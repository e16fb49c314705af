package com.ellerix.park.service.down.full.controlcard.kefa_led;

/**
 * Maps each voice prompt code of the LED control card to the text it speaks. Codes run from 1 to
 * 303 with no gaps, in declaration order, and each code is unique. Longer phrases and single
 * characters both appear, so a message can be built from whole phrases or from characters and
 * letters.
 */
public enum KefaLedAudioCode {
	WISH_RECOVERY_2(1, "祝你早日康复"),
	WISH_GOOD_TRIP(2, "祝您一路顺风"),
	WISH_SAFE_TRIP(3, "祝您一路平安"),
	SAFETY_NOTICE(4, "注意安全"),
	REGISTER_SUCCESS(5, "注册成功"),
	REPEAT_EXIT_ALLOWED(6, "重复外出允许"),
	REPEAT_EXIT_NOT_ALLOWED(7, "重复外出不允许"),
	REPEAT_EXIT(8, "重复外出"),
	REPEAT_ENTRY_ALLOWED(9, "重复进入允许"),
	REPEAT_ENTRY_NOT_ALLOWED(10, "重复进入不允许"),
	REPEAT_ENTRY(11, "重复进入"),
	REPEAT_CARD_READ(12, "重复读卡"),
	TICKET_MACHINE_FAULT(13, "纸票机故障"),
	GATE_CLOSING(14, "闸杆下落"),
	PAUSE_USE(15, "暂停使用"),
	PASSENGER_COUNT(16, "载客人数"),
	MONTHLY_EXPIRED(17, "月租车到期"),
	MONTHLY_ARREARS(18, "月租欠费"),
	MONTHLY_EXPIRING(19, "月租快到期"),
	MONTHLY_UNAUTHORIZED(20, "月租车未授权"),
	MONTHLY_REMAINING(21, "月租车剩余"),
	MONTHLY_CAR(22, "月卡车"),
	BALANCE_INSUFFICIENT_RECHARGE(23, "余额不足请及时充值"),
	BALANCE_INSUFFICIENT(24, "余额不足"),
	VALID_UNTIL(25, "有效期至"),
	PAID(26, "已缴费"),
	ALREADY_EXPIRED(27, "已过期"),
	EXCEEDED(28, "已超过"),
	GOOD_TRIP(29, "一路顺风"),
	SAFE_TRIP(30, "一路平安"),
	WEEK(31, "星期"),
	INFO_CONFIRMED(32, "信息已确认"),
	THANKS_CUSTOMERS(33, "谢谢惠顾"),
	THANK_YOU(34, "谢谢"),
	WRITE_CARD_SUCCESS(35, "写卡成功"),
	HOUR_2(36, "小时"),
	CURRENT_TIME(37, "现在时间"),
	NOW(38, "现在"),
	SYSTEM_EXPIRED(39, "系统过期"),
	INVALID_CARD(40, "无效卡"),
	NO_ENTRY_RIGHT(41, "无权入场"),
	NO_EXIT_RIGHT(42, "无权出场"),
	NO_PLATE(43, "无牌车"),
	NO_CARD_ADD(44, "无卡请加卡"),
	UNREGISTERED_CARD(45, "未注册卡"),
	UNAUTHORIZED_CARD(46, "未授权卡"),
	UNAUTHORIZED(47, "未授权"),
	PARKING_DURATION(48, "停车时长"),
	PARKING(49, "停车"),
	GATE_HOLD(50, "抬闸保持"),
	MANUAL_GATE_CLOSE(51, "手工落闸"),
	CHARGING(52, "收费中"),
	CHARGE(53, "收费"),
	RECOGNITION_SUCCESS(54, "识别成功"),
	TIME(55, "时间"),
	REMAINING_AMOUNT(56, "剩余金额"),
	REMAINING_SPACE(57, "剩余车位"),
	REMAINING(58, "剩余"),
	DEVICE_ADDR_IS(59, "设备地址为"),
	ENTRANCE(60, "入口"),
	ENTRY_TIME(61, "入场时间"),
	MANUAL_GATE_STOP(62, "人工停闸"),
	MANUAL_ENTRY(63, "人工入场"),
	MANUAL_PASS(64, "人工放行"),
	MANUAL_EXIT(65, "人工出场"),
	AREA_FULL(66, "区已满"),
	PLEASE_SELF_CHECK(67, "请自检"),
	PLEASE_NOTE(68, "请注意"),
	PLEASE_CONTACT_ADMIN(69, "请与管理员联系"),
	PLEASE_NOT_TAKE_CARD(70, "请勿取卡"),
	PLEASE_ENTRY_SIDE_CARD(71, "请往入口处刷卡入场"),
	PLEASE_OTHER_PARKING(72, "请往其他停车场"),
	PLEASE_EXIT_SIDE_CARD(73, "请往出口处刷卡出场"),
	PLEASE_PASS_2(74, "请通行"),
	PLEASE_PASS(75, "请通过"),
	PLEASE_SWIPE_OR_TAKE_CARD(76, "请刷卡或取卡"),
	PLEASE_SWIPE_CARD(77, "请刷卡"),
	PLEASE_WAIT(78, "请稍后"),
	PLEASE_WAIT_2(79, "请稍候"),
	PLEASE_INSERT_CARD_EXIT(80, "请塞卡出场"),
	PLEASE_ENTER(81, "请入场停车"),
	PLEASE_ENTER_2(82, "请入场"),
	PLEASE_TAKE_CARD_ENTRY(83, "请取卡入场"),
	PLEASE_TAKE_CARD(84, "请取卡"),
	PLEASE_PULL_OVER(85, "请靠边停车检查"),
	PLEASE_EXTEND_SOON(86, "请尽快延期"),
	PLEASE_RETURN_CARD_2(87, "请交还卡片"),
	PLEASE_PAY(88, "请交费"),
	PLEASE_PUT_CARD_BOX(89, "请将卡片投入卡箱内"),
	PLEASE_FORGIVE(90, "请见谅"),
	SLOW_DOWN(91, "请减速慢行"),
	PLEASE_PAY_CASH(92, "请付现金"),
	PLEASE_READ_OR_TAKE_CARD(93, "请读卡取卡"),
	PLEASE_READ_CARD_PAY(94, "请读卡交费"),
	PLEASE_READ_CARD(95, "请读卡"),
	PLEASE_WAIT_CONFIRM(96, "请等待确认"),
	PLEASE_RECHARGE(97, "请充值"),
	PLEASE_INSERT_CARD(98, "请插入卡片"),
	WORD_99(99, "请泊车"),
	UNPAID_EXIT(100, "欠费外出"),
	ARREARS_ENTRY(101, "欠费进入"),
	HELLO(102, "您好"),
	MEMORY_FULL_UPLOAD(103, "内存已满请及时上传"),
	MEMORY_FAULT(104, "内存故障"),
	INTERNAL_NO_ACCESS(105, "内部车场不允许进入"),
	FREE_PARKING(106, "免费停车"),
	FREE_CARD(107, "免费卡"),
	PASSWORD_ERROR(108, "密码错误"),
	TEMP_NO_RECORD(109, "临时车无入场记录"),
	TEMP_NO_RIGHT(110, "临时车无权限"),
	TEMPORARY_CARS(111, "临时车辆"),
	TEMPORARY_CAR(112, "临时车"),
	DEDUCTION_SUCCESS(113, "扣款成功"),
	AVAILABLE_DATE(114, "可用日期"),
	CARD_LOCKED_2(115, "卡已锁定"),
	CARD_EXPIRED(116, "卡已过期"),
	CARD_BOX_EMPTY(117, "卡箱已空"),
	CARD_NOT_ENOUGH(118, "卡片不足"),
	POLICE_FREE_PASS(119, "军警车免费通行"),
	NO_PASS(120, "禁止通行"),
	ENTRY_FORBIDDEN(121, "禁止入场"),
	EXIT_FORBIDDEN(122, "禁止出场"),
	ENTRY_EXIT_DELAY(123, "进出延时"),
	CANCEL_LOSS_SUCCESS(124, "解挂成功"),
	PAY(125, "交费"),
	ENCRYPT_SUCCESS(126, "加密成功"),
	EXPIRING_SOON(127, "即将过期"),
	WELCOME_AGAIN(128, "欢迎再次光临"),
	WELCOME_NEXT(129, "欢迎下次光临"),
	WELCOME_PLATE(130, "欢迎使用车牌识别"),
	WELCOME_USE(131, "欢迎使用"),
	WELCOME_ENTER(132, "欢迎入场"),
	WELCOME(133, "欢迎光临"),
	WELCOME_PARK(134, "欢迎泊车"),
	EXPIRED_USERS(135, "过期用户"),
	REPORT_LOSS_SUCCESS(136, "挂失成功"),
	FIXED_CAR(137, "固定车"),
	TIME_SLOT_FORBIDDEN(138, "该时段不允许进入"),
	CARD_ISSUER_FAULT(139, "发卡器有故障"),
	SORRY(140, "对不起"),
	READ_CARD_VALID(141, "读卡有效"),
	READER_FAULT(142, "读卡器故障"),
	WORD_143(143, "读卡交费"),
	READ_CARD_SUCCESS(144, "读卡成功"),
	BATTERY_LOW(145, "电量过低"),
	BATTERY_NORMAL(146, "电量正常"),
	ADDRESS(147, "地址"),
	GATE_OPENED(148, "道闸已开启"),
	PLATE_LIMIT(149, "单双号限行"),
	CARD_BALANCE_NOT_ENOUGH(150, "此卡余额不足"),
	CARD_VALID_UNTIL(151, "此卡有效期至"),
	CARD_ENTERED(152, "此卡已入场"),
	CARD_LOSS_CANCELED(153, "此卡已解挂"),
	CARD_LOST(154, "此卡已挂失"),
	CARD_EXITED(155, "此卡已出场"),
	CARD_USED(156, "此卡已被使用"),
	CARD_INVALID(157, "此卡无效"),
	CARD_NO_RIGHT(158, "此卡无权出入"),
	CARD_NOT_ENTERED(159, "此卡未入场"),
	CARD_REMAINING_DAYS(160, "此卡剩余天数为"),
	CARD_REMAINING_TRIAL(161, "此卡剩余试用期"),
	CARD_REMAINING_AMOUNT(162, "此卡剩余金额"),
	CARD_AVAILABLE_TIME(163, "此卡可用时间"),
	CARD_MACHINE_EMPTY(164, "此卡机缺卡"),
	CARD_NOT_USED(165, "此卡还未使用"),
	CARD_MISMATCH(166, "此卡不符"),
	CARD_DISABLED(167, "此卡被禁用"),
	CARD_TIMEOUT(168, "此卡已超时"),
	CARD_LOCKED(169, "此卡已被锁定"),
	SPACE_ALREADY_ENTERED(170, "此车位车辆已经入场"),
	SPACE_ALREADY_IN(171, "此车位车辆已进场"),
	BLACKLIST_CAR(172, "此车为黑名单车辆"),
	CAR_AVAILABLE_DATE(173, "此车可用日期"),
	INVALID_PLATE(174, "此车号无效"),
	STORED_VALUE_CAR(175, "储值车"),
	PEACE_ENTER_EXIT(176, "出入平安"),
	EXIT_2(177, "出口"),
	EXIT_MACHINE_FAULT(178, "出口机故障"),
	EXIT(179, "出场"),
	ALREADY_IN(180, "车已在场"),
	EXPIRED(181, "车已过期"),
	SPACE_AVAILABLE(182, "车位有余"),
	NO_SPACE(183, "车位已满"),
	NOT_ENTERED(184, "车未入场"),
	CAR_NOT_ISSUED(185, "车未发行"),
	PLATE_IS(186, "车牌号为"),
	PLATE_MISMATCH(187, "车牌不符"),
	TIMEOUT_PAYMENT(188, "超时交费"),
	OPERATION_SUCCESS(189, "操作成功"),
	SPACE_OCCUPIED(190, "本车位已停车"),
	ZHENG_2(191, "正"),
	ZHENG(192, "整"),
	ZHE(193, "浙"),
	YUN(194, "云"),
	YUE(195, "粤"),
	MONTH(196, "月"),
	YUAN(197, "元"),
	YU_2(198, "豫"),
	YU(199, "渝"),
	WORD_200(200, "寅"),
	WORD_201(201, "乙"),
	STUDY(202, "学"),
	WORD_203(203, "戌"),
	NEW(204, "新"),
	WORD_205(205, "辛"),
	XIANG(206, "湘"),
	WORD_207(207, "午"),
	SPACE(208, "位"),
	NOT(209, "未"),
	IS(210, "为"),
	WAN_2(211, "万"),
	WAN(212, "皖"),
	TIAN(213, "天"),
	TAI(214, "台"),
	SU(215, "苏"),
	USE(216, "使"),
	HOUR(217, "时"),
	TEN(218, "十"),
	SHEN_2(219, "沈"),
	SHEN(220, "深"),
	WORD_221(221, "申"),
	SHAN(222, "陕"),
	DAY(223, "日"),
	WORD_224(224, "壬"),
	REN(225, "人"),
	QIONG(226, "琼"),
	QING(227, "青"),
	QIAN(228, "千"),
	NONG(229, "农"),
	NING(230, "宁"),
	YEAR(231, "年"),
	NAN(232, "南"),
	MIN(233, "闽"),
	SECOND(234, "秒"),
	MENG(235, "蒙"),
	LU(236, "鲁"),
	LIAO(237, "辽"),
	LIANG(238, "两"),
	LAN(239, "兰"),
	KONG(240, "空"),
	JUN(241, "军"),
	JING_2(242, "警"),
	JING(243, "京"),
	JIN_2(244, "晋"),
	JIN(245, "津"),
	JIAO(246, "角"),
	WORD_247(247, "甲"),
	JI_4(248, "冀"),
	JI_3(249, "济"),
	JI_2(250, "己"),
	JI(251, "吉"),
	HU(252, "沪"),
	HEI(253, "黑"),
	HAO(254, "号"),
	HAI(255, "海"),
	GUI_2(256, "桂"),
	GUANG(257, "广"),
	HANG(258, "挂"),
	WORD_259(259, "庚"),
	GE(260, "个"),
	GANG(261, "港"),
	GAN_2(262, "赣"),
	GAN(263, "甘"),
	NEGATIVE(264, "负"),
	FEN_ZHONG(265, "分钟"),
	MINUTE(266, "分"),
	E(267, "鄂"),
	POINT(268, "点"),
	CHUAN(269, "川"),
	CHENG(270, "成"),
	WORD_271(271, "辰"),
	CANG(272, "藏"),
	WORD_273(273, "丙"),
	BEI(274, "北"),
	BAN(275, "半"),
	BAI(276, "百"),
	AO(277, "澳"),
	/**
	 * Latin letters run from 278 to 303 in alphabetical order. Both 286 and 289 carry "L", so code
	 * = 278 + letter index does not hold from 286 onward. For example, "Z" is the 26th letter but
	 * has code 303, which is 278 + 25.
	 */
	LETTER_A(278, "A"),
	LETTER_B(279, "B"),
	LETTER_C(280, "C"),
	LETTER_D(281, "D"),
	LETTER_E(282, "E"),
	LETTER_F(283, "F"),
	LETTER_G(284, "G"),
	LETTER_H(285, "H"),
	LETTER_L(286, "L"),
	LETTER_J(287, "J"),
	LETTER_K(288, "K"),
	LETTER_L_2(289, "L"),
	LETTER_M(290, "M"),
	LETTER_N(291, "N"),
	LETTER_O(292, "O"),
	LETTER_P(293, "P"),
	LETTER_Q(294, "Q"),
	LETTER_R(295, "R"),
	LETTER_S(296, "S"),
	LETTER_T(297, "T"),
	LETTER_U(298, "U"),
	LETTER_V(299, "V"),
	LETTER_W(300, "W"),
	LETTER_X(301, "X"),
	LETTER_Y(302, "Y"),
	LETTER_Z(303, "Z");

	/**
	 * The number sent to the device for this prompt. It must stay unique, because findByCode
	 * returns only the first match.
	 */
	private final int code;
	/**
	 * The text of the prompt. It is not guaranteed to be unique; see findByContent.
	 */
	private final String content;

	// 根据内容查找枚举项
	public static KefaLedAudioCode findByContent(String content) {
		// Checking for null or empty first means an empty string never matches and never causes a
		// NullPointerException.
		if (content == null || content.isEmpty()) {
			return null;
		}
		// The search runs in declaration order and returns the first exact match, so when two
		// constants share the same content the lower code wins. "L" is declared at both 286 and
		// 289, so looking up "L" always yields code 286, and 289 can only be reached through
		// findByCode.
		for (KefaLedAudioCode code : values()) {
			// The comparison calls equals on the stored content, which is never null because every
			// constant passes a literal.
			if (code.getContent().equals(content)) {
				return code;
			}
		}
		return null;
	}

	/**
	 * Finds the constant with the given numeric code, or null when none has it. Any value outside
	 * 1 to 303, such as 0, negatives or 304, returns null. The search is a linear scan over all
	 * 303 constants. Since codes are unique, at most one constant can match.
	 */
	public static KefaLedAudioCode findByCode(int code) {
		for (KefaLedAudioCode audioCode : values()) {
			if (audioCode.getCode() == code) {
				return audioCode;
			}
		}
		return null;
	}

	public int getCode() {
		return code;
	}

	public String getContent() {
		return content;
	}

	private KefaLedAudioCode(int code, String content) {
		this.code = code;
		this.content = content;
	}


}
