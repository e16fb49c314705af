-- Tables of the park service, created on start when absent.
SET NAMES utf8mb4;

-- park
CREATE TABLE IF NOT EXISTS park (
    id BIGINT NOT NULL AUTO_INCREMENT,
    park_code VARCHAR(255),
    park_name VARCHAR(255),
    is_interior INT,
    nest_type INT,
    `key` VARCHAR(255),
    institution_id BIGINT,
    PRIMARY KEY (id)
);

-- park_config
CREATE TABLE IF NOT EXISTS park_config (
    id BIGINT NOT NULL AUTO_INCREMENT,
    park_id BIGINT,
    data_collection INT,
    display_terminal INT,
    switch_type INT,
    charge_version_num INT,
    bill_precision INT,
    freetime_status INT,
    is_filltime INT,
    overtime_bill_type INT,
    isallowfreetmonce INT,
    isnotgetsmallchange INT,
    isrelease_freetm INT,
    isfree_afterpay INT,
    isfree_specialcar INT,
    free_official_cars INT,
    is_newenergy_charge INT,
    new_energy_discount_minutes INT,
    visit_ischarge INT,
    enable_natural_day_cumulative_free TINYINT(1),
    cumulative_free_duration INT,
    noenter_handle_type INT,
    isfixedfees INT,
    fixedfeevalue INT,
    fixed_fee_value_big INT,
    entry_pay_flag INT,
    is_cardcount INT,
    calc_space_method INT,
    del_order_calc_space_flag INT,
    inpark_renew_type INT,
    timeout_renew_type INT,
    is_expire_mc INT,
    expire_mc_days INT,
    enable_reenter_black INT,
    reenter_black_time INT,
    carenex_timelong INT,
    retention_alarm_method INT,
    retention_interval_time INT,
    enable_sham_plate INT,
    sham_plate_method INT,
    denied_add_order INT,
    dualcamera_time INT,
    dualcamera_enextime INT,
    switch_tm INT,
    is_invoice INT,
    parking_invoice_days INT,
    enterpay_type INT,
    exitpay_type INT,
    group_pay_type VARCHAR(255),
    PRIMARY KEY (id)
);

-- park_inoutdevice
CREATE TABLE IF NOT EXISTS park_inoutdevice (
    id BIGINT NOT NULL AUTO_INCREMENT,
    park_id BIGINT,
    region_id BIGINT,
    inandout_code VARCHAR(255),
    inandout_name VARCHAR(255),
    inandout_type INT,
    is_master INT,
    is_fee INT,
    is_allow_tempcarrun INT,
    is_allow_nocardrun INT,
    is_allow_yellowcarrun INT,
    is_open_vaguetype INT,
    vaguetype INT,
    is_open_qrcodetype INT,
    led_lcd_source INT,
    ledcard_type INT,
    tts_type INT,
    PRIMARY KEY (id)
);

-- park_device
CREATE TABLE IF NOT EXISTS park_device (
    id BIGINT NOT NULL AUTO_INCREMENT,
    park_id BIGINT,
    channel_id INT,
    device_no VARCHAR(255),
    serial_number VARCHAR(255),
    type INT,
    status INT,
    ip VARCHAR(255),
    port INT,
    video_url VARCHAR(255),
    voicevendor_type INT,
    product_model VARCHAR(255),
    firmware_version VARCHAR(255),
    protocol_type INT,
    protocol_ver VARCHAR(255),
    network VARCHAR(255),
    new_bluetooth INT,
    wireless_carrier INT,
    call_methods INT,
    is_dualcamera INT,
    is_master INT,
    oem_type INT,
    yuneasy_number VARCHAR(255),
    create_time DATETIME,
    end_updatetime DATETIME,
    del_flag INT DEFAULT 0,
    PRIMARY KEY (id)
);

-- ice_park_freespace
CREATE TABLE IF NOT EXISTS ice_park_freespace (
    id BIGINT NOT NULL AUTO_INCREMENT,
    park_id BIGINT,
    free_space INT,
    real_free_space INT,
    total_num INT,
    PRIMARY KEY (id)
);

-- park_chargeconfig
CREATE TABLE IF NOT EXISTS park_chargeconfig (
    id INT NOT NULL AUTO_INCREMENT,
    park_id BIGINT,
    billtypecode VARCHAR(255),
    billtypename VARCHAR(255),
    billtype INT,
    default_charge INT,
    status INT,
    PRIMARY KEY (id)
);

-- region_chargeconfig
CREATE TABLE IF NOT EXISTS region_chargeconfig (
    id BIGINT NOT NULL AUTO_INCREMENT,
    park_id BIGINT,
    region_id BIGINT,
    license_plate_type INT,
    billtypecode VARCHAR(255),
    enabled INT,
    holiday_type INT,
    is_include_weekends INT,
    is_newenergy_include_weekends INT,
    PRIMARY KEY (id)
);

-- charge_naturalday
CREATE TABLE IF NOT EXISTS charge_naturalday (
    id BIGINT NOT NULL AUTO_INCREMENT,
    park_id BIGINT,
    billtypecode VARCHAR(255),
    billtypename VARCHAR(255),
    billmethod INT,
    nowork_billmethod INT,
    isspecialdaycharge INT,
    freetime INT,
    is_freetime_once INT,
    daynightmaxfeeusing INT,
    daynightmaxfee FLOAT,
    daynightmaxfee_big DECIMAL(12,2),
    max_fee_type INT,
    count_type INT,
    is_smallbigcar_set INT,
    status INT,
    PRIMARY KEY (id)
);

-- charge_daynight
CREATE TABLE IF NOT EXISTS charge_daynight (
    id BIGINT NOT NULL AUTO_INCREMENT,
    park_id BIGINT,
    billtypecode VARCHAR(255),
    billtypename VARCHAR(255),
    billmethodday INT,
    billmethodnight INT,
    freetime INT,
    is_freetime_once INT,
    daynightmaxfeeusing INT,
    daynightmaxfee FLOAT,
    daynightmaxfee_big DECIMAL(12,2),
    max_fee_type INT,
    count_type INT,
    daybegin VARCHAR(255),
    nightbegin VARCHAR(255),
    daymaxfeeusing INT,
    daymaxfee FLOAT,
    daymaxfee_big DECIMAL(12,2),
    nightmaxfeeusing INT,
    nightmaxfee FLOAT,
    nightmaxfee_big DECIMAL(12,2),
    is_smallbigcar_set INT,
    status INT,
    PRIMARY KEY (id)
);

-- charge_24charge
CREATE TABLE IF NOT EXISTS charge_24charge (
    id BIGINT NOT NULL AUTO_INCREMENT,
    park_id BIGINT,
    billtypecode VARCHAR(255),
    billtypename VARCHAR(255),
    freetime INT,
    is_freetime_once INT,
    daynightmaxfeeusing INT,
    daynightmaxfee FLOAT,
    daynightmaxfee_big DECIMAL(12,2),
    max_fee_type INT,
    count_type INT,
    division_time INT,
    is_over_time_set INT,
    feespantimestep INT,
    feespanratestep FLOAT,
    feespanratestep_big DECIMAL(12,2),
    is_smallbigcar_set INT,
    status INT,
    PRIMARY KEY (id)
);

-- charge_24hourtimecharge
CREATE TABLE IF NOT EXISTS charge_24hourtimecharge (
    id BIGINT NOT NULL AUTO_INCREMENT,
    billtypecode VARCHAR(255),
    billmethod INT,
    freetime INT,
    is_freetime_once INT,
    PRIMARY KEY (id)
);

-- ice_opening_record
CREATE TABLE IF NOT EXISTS ice_opening_record (
    id INT NOT NULL AUTO_INCREMENT,
    park_id BIGINT,
    park_code VARCHAR(255),
    aisle_code VARCHAR(255),
    plate_num VARCHAR(255),
    order_num VARCHAR(255),
    record_type INT,
    reason_type INT,
    sourcegate INT,
    img_url VARCHAR(255),
    execute_time BIGINT,
    create_time DATETIME,
    PRIMARY KEY (id)
);

-- saas_user_park
CREATE TABLE IF NOT EXISTS saas_user_park (
    id BIGINT NOT NULL AUTO_INCREMENT,
    user_id BIGINT,
    park_id BIGINT,
    institution_id BIGINT,
    PRIMARY KEY (id)
);

-- order_info
CREATE TABLE IF NOT EXISTS order_info (
    id BIGINT NOT NULL AUTO_INCREMENT,
    order_num VARCHAR(255),
    local_order_num VARCHAR(255),
    park_id BIGINT,
    region_id BIGINT,
    plate_num VARCHAR(255),
    plate_num2 VARCHAR(255),
    type INT,
    car_type INT,
    car_desc VARCHAR(255),
    enter_time BIGINT,
    exit_time BIGINT,
    switch_time BIGINT,
    service_status INT,
    odd_status INT,
    has_son INT,
    none_enter_flag INT,
    total_price VARCHAR(255),
    paid_price VARCHAR(255),
    discount_price VARCHAR(255),
    balance_price DECIMAL(12,2),
    refund_price DECIMAL(12,2),
    enter_channel_id VARCHAR(255),
    exit_channel_id VARCHAR(255),
    oper_account VARCHAR(255),
    trade_no VARCHAR(255),
    create_time DATETIME,
    PRIMARY KEY (id)
);

-- ice_park_guide
CREATE TABLE IF NOT EXISTS ice_park_guide (
    id BIGINT NOT NULL AUTO_INCREMENT,
    park_id BIGINT,
    step INT,
    step2 INT,
    step3 INT,
    step4 INT,
    step5 INT,
    step6 INT,
    create_time DATETIME,
    adder VARCHAR(255),
    update_time DATETIME,
    update_user VARCHAR(255),
    PRIMARY KEY (id)
);


-- charge_once
CREATE TABLE IF NOT EXISTS charge_once (
    id BIGINT NOT NULL AUTO_INCREMENT,
    billtypecode VARCHAR(255),
    isnaturaldayfee INT,
    dayornightfeemark INT,
    isopenoncecharge INT,
    oncechargefee FLOAT,
    oncechargefee_big DECIMAL(12,2),
    isopenother2 INT,
    time_frame VARCHAR(255),
    time_frame_oncefee FLOAT,
    time_frame_oncefee_big DECIMAL(12,2),
    other_timeframe_oncefee FLOAT,
    other_timeframe_oncefee_big DECIMAL(12,2),
    isattachoption INT,
    over_time INT,
    add_overnight_fee FLOAT,
    add_overnight_fee_big DECIMAL(12,2),
    PRIMARY KEY (id)
);

-- charge_duration
CREATE TABLE IF NOT EXISTS charge_duration (
    id BIGINT NOT NULL AUTO_INCREMENT,
    billtypecode VARCHAR(255),
    isnaturaldayfee INT,
    dayornightfeemark INT,
    start_time_module INT,
    end_time_module INT,
    feespantime INT,
    feespanrate FLOAT,
    feespanrate_big DECIMAL(12,2),
    is_over_time_set INT,
    over_time INT,
    PRIMARY KEY (id)
);

-- charge_24charge_set
CREATE TABLE IF NOT EXISTS charge_24charge_set (
    id BIGINT NOT NULL AUTO_INCREMENT,
    billtypecode VARCHAR(255),
    feespantime INT,
    feespanrate FLOAT,
    feespanrate_big DECIMAL(12,2),
    PRIMARY KEY (id)
);

-- ice_family_car
CREATE TABLE IF NOT EXISTS ice_family_car (
  id BIGINT AUTO_INCREMENT PRIMARY KEY,
  park_id BIGINT,
  plate_num VARCHAR(16),
  name VARCHAR(64),
  phone VARCHAR(32),
  address VARCHAR(255),
  recharge_month VARCHAR(7),
  begin_time DATETIME,
  end_time DATETIME,
  recharge_duration INT,
  elapsed_duration INT,
  remaining_duration INT,
  process_status INT,
  status INT
);

-- ice_family_car_cfg
CREATE TABLE IF NOT EXISTS ice_family_car_cfg (
  id BIGINT AUTO_INCREMENT PRIMARY KEY,
  park_id BIGINT,
  user_name VARCHAR(64),
  recharge_duration INT,
  auto_recharge_date DATETIME,
  is_clear_time INT,
  operation_time DATETIME
);

-- ice_family_car_record
CREATE TABLE IF NOT EXISTS ice_family_car_record (
  id BIGINT AUTO_INCREMENT PRIMARY KEY,
  car_id BIGINT,
  park_id BIGINT,
  plate_num VARCHAR(16),
  name VARCHAR(64),
  phone VARCHAR(32),
  address VARCHAR(255),
  recharge_month VARCHAR(7),
  begin_time DATETIME,
  end_time DATETIME,
  recharge_duration INT,
  elapsed_duration INT,
  remaining_duration INT,
  process_status INT,
  status INT,
  operator VARCHAR(64),
  operator_time DATETIME
);

-- ice_lcd_show
CREATE TABLE IF NOT EXISTS ice_lcd_show (
    id BIGINT AUTO_INCREMENT PRIMARY KEY,
    park_id BIGINT,
    channel_id BIGINT,
    display_type INT,
    row_num INT,
    row_color VARCHAR(64),
    custom_content VARCHAR(512),
    dynamic_content VARCHAR(512)
);

-- ice_lcd_sound
CREATE TABLE IF NOT EXISTS ice_lcd_sound (
    id BIGINT AUTO_INCREMENT PRIMARY KEY,
    park_id BIGINT,
    channel_id BIGINT,
    sound_type INT,
    content_pattern VARCHAR(512)
);

-- ice_lcd_config
CREATE TABLE IF NOT EXISTS ice_lcd_config (
    id BIGINT AUTO_INCREMENT PRIMARY KEY,
    park_id BIGINT,
    channel_id BIGINT,
    line_num INT,
    remain_days_mc INT,
    expire_days_mc INT,
    expire_days_month INT,
    black_car INT,
    entrance_free_layout INT,
    enter_layout INT,
    exit_free_layout INT,
    exit_layout INT,
    restore_default_time INT,
    volume_value INT,
    quiet_hours_switch INT,
    quiet_start_time TIME,
    quiet_end_time TIME,
    quiet_volume_value INT,
    limit_type INT,
    limit_drive_num1 VARCHAR(32),
    limit_drive_num2 VARCHAR(32),
    limit_drive_num3 VARCHAR(32),
    limit_drive_num4 VARCHAR(32),
    limit_drive_num5 VARCHAR(32),
    update_time DATETIME,
    update_user VARCHAR(64),
    region_free_space BIGINT
);

-- ice_lcd_brightness
CREATE TABLE IF NOT EXISTS ice_lcd_brightness (
    id BIGINT AUTO_INCREMENT PRIMARY KEY,
    lcd_id BIGINT,
    start_time_point VARCHAR(8),
    end_time_point VARCHAR(8),
    brightness_val INT,
    sort INT
);

-- ice_lcd_tips
CREATE TABLE IF NOT EXISTS ice_lcd_tips (
    id BIGINT AUTO_INCREMENT PRIMARY KEY,
    park_id BIGINT,
    channel_id BIGINT,
    enter_tmp_special VARCHAR(255),
    enter_month_vip VARCHAR(255),
    enter_not_allow_tmp_run VARCHAR(255),
    enter_multi_park_car VARCHAR(255),
    enter_black_car VARCHAR(255),
    enter_month_expire VARCHAR(255),
    enter_no_parking_space VARCHAR(255),
    enter_not_allow_nocar_run VARCHAR(255),
    exit_pay VARCHAR(255),
    exit_open_gate VARCHAR(255),
    exit_no_enterinfo VARCHAR(255),
    exit_no_carplate VARCHAR(255),
    exit_not_allow_run VARCHAR(255),
    update_time DATETIME,
    update_user VARCHAR(64),
    enter_unpaid VARCHAR(255),
    exit_unpaid VARCHAR(255),
    enter_sham_plate VARCHAR(255),
    exit_sham_plate VARCHAR(255)
);

-- ice_lcd_soundcode
CREATE TABLE IF NOT EXISTS ice_lcd_soundcode (
    id BIGINT AUTO_INCREMENT PRIMARY KEY,
    sound_code VARCHAR(64)
);

-- ice_led_show
CREATE TABLE IF NOT EXISTS ice_led_show (
    id BIGINT AUTO_INCREMENT PRIMARY KEY,
    park_id BIGINT,
    channel_id BIGINT,
    display_type INT,
    row_num INT,
    led_color VARCHAR(64),
    custom_content VARCHAR(512),
    dynamic_content VARCHAR(512)
);

-- ice_led_sound
CREATE TABLE IF NOT EXISTS ice_led_sound (
    id BIGINT AUTO_INCREMENT PRIMARY KEY,
    park_id BIGINT,
    channel_id BIGINT,
    sound_type INT,
    dynamic_content VARCHAR(512),
    custom_content VARCHAR(512),
    update_time DATETIME,
    update_user VARCHAR(64)
);

-- ice_led_config
CREATE TABLE IF NOT EXISTS ice_led_config (
    id BIGINT AUTO_INCREMENT PRIMARY KEY,
    park_id BIGINT,
    channel_id BIGINT,
    style INT,
    led_line_num INT,
    led_remain_days_mc INT,
    led_expire_days_mc INT,
    led_expire_days_month INT,
    led_black_car INT,
    led_restore_default_time INT,
    led_qrcode_rule INT,
    led_qrcode_url VARCHAR(255),
    volume_value INT,
    quiet_hours_switch INT,
    quiet_start_time TIME,
    quiet_end_time TIME,
    quiet_volume_value INT,
    limit_type INT,
    limit_drive_num1 VARCHAR(32),
    limit_drive_num2 VARCHAR(32),
    limit_drive_num3 VARCHAR(32),
    limit_drive_num4 VARCHAR(32),
    limit_drive_num5 VARCHAR(32),
    update_time DATETIME,
    update_user VARCHAR(64),
    region_free_space BIGINT
);

-- ice_led_tips
CREATE TABLE IF NOT EXISTS ice_led_tips (
    id BIGINT AUTO_INCREMENT PRIMARY KEY,
    park_id BIGINT,
    channel_id BIGINT,
    enter_tmp_special VARCHAR(255),
    enter_month_vip VARCHAR(255),
    enter_not_allow_tmp_run VARCHAR(255),
    enter_multi_park_car VARCHAR(255),
    enter_black_car VARCHAR(255),
    enter_month_expire VARCHAR(255),
    enter_no_parking_space VARCHAR(255),
    enter_not_allow_nocar_run VARCHAR(255),
    exit_pay VARCHAR(255),
    exit_open_gate VARCHAR(255),
    exit_no_enterinfo VARCHAR(255),
    exit_no_carplate VARCHAR(255),
    exit_not_allow_run VARCHAR(255),
    update_time DATETIME,
    update_user VARCHAR(64),
    enter_unpaid VARCHAR(255),
    exit_unpaid VARCHAR(255),
    enter_sham_plate VARCHAR(255),
    exit_sham_plate VARCHAR(255)
);

-- ice_park_vip
CREATE TABLE IF NOT EXISTS ice_park_vip (
    id BIGINT AUTO_INCREMENT PRIMARY KEY,
    park_id INT,
    vip_id BIGINT,
    vip_rule_id BIGINT,
    status INT,
    first_open TINYINT(1),
    max_user_num INT,
    day_num INT,
    effective_time DATETIME,
    expiration_time DATETIME,
    phone_num VARCHAR(32),
    link_phone VARCHAR(32),
    apply_name VARCHAR(64),
    apply_time DATETIME,
    create_time DATETIME,
    update_time DATETIME
);

-- ice_park_vip_user
CREATE TABLE IF NOT EXISTS ice_park_vip_user (
    id BIGINT AUTO_INCREMENT PRIMARY KEY,
    park_vip_id BIGINT,
    user_id INT,
    auth_status INT,
    set_phone TINYINT(1),
    status INT,
    create_time DATETIME,
    update_time DATETIME
);

-- ice_vip
CREATE TABLE IF NOT EXISTS ice_vip (
    id BIGINT AUTO_INCREMENT PRIMARY KEY,
    target_type INT,
    status INT
);

-- ice_vip_product_rule
CREATE TABLE IF NOT EXISTS ice_vip_product_rule (
    id BIGINT AUTO_INCREMENT PRIMARY KEY,
    product_type INT,
    discount_amount DECIMAL(10,2)
);

-- ice_vip_buyer_record
CREATE TABLE IF NOT EXISTS ice_vip_buyer_record (
    id BIGINT AUTO_INCREMENT PRIMARY KEY,
    park_id INT,
    user_id INT,
    vip_id BIGINT,
    vip_rule_id BIGINT,
    trade_no VARCHAR(64),
    out_trade_no VARCHAR(64),
    amount DECIMAL(10,2),
    pay_way INT,
    order_time DATETIME,
    expiration_time DATETIME,
    remark VARCHAR(255),
    create_time DATETIME
);

-- ice_vip_equities
CREATE TABLE IF NOT EXISTS ice_vip_equities (
    id BIGINT AUTO_INCREMENT PRIMARY KEY
);

-- ice_vip_equities_count
CREATE TABLE IF NOT EXISTS ice_vip_equities_count (
    id BIGINT AUTO_INCREMENT PRIMARY KEY,
    park_code VARCHAR(64),
    plate_num VARCHAR(32),
    type INT,
    create_time DATETIME
);

-- ice_call_phone_num
CREATE TABLE IF NOT EXISTS ice_call_phone_num (
    id BIGINT AUTO_INCREMENT PRIMARY KEY,
    phone_num VARCHAR(32),
    status INT,
    create_time DATETIME
);

-- ice_call_sip
CREATE TABLE IF NOT EXISTS ice_call_sip (
    id BIGINT AUTO_INCREMENT PRIMARY KEY,
    sip VARCHAR(64),
    status INT
);

-- ice_call_mobile_park
CREATE TABLE IF NOT EXISTS ice_call_mobile_park (
    id BIGINT AUTO_INCREMENT PRIMARY KEY
);

-- vip_plate
CREATE TABLE IF NOT EXISTS vip_plate (
    id BIGINT AUTO_INCREMENT PRIMARY KEY,
    vip_id BIGINT,
    plate_num VARCHAR(32)
);

-- saas_user
CREATE TABLE IF NOT EXISTS saas_user (
    id INT AUTO_INCREMENT PRIMARY KEY,
    username VARCHAR(64),
    role_id INT,
    seat_number VARCHAR(64),
    seat_type INT
);

-- saas_role
CREATE TABLE IF NOT EXISTS saas_role (
    id INT AUTO_INCREMENT PRIMARY KEY,
    role_name VARCHAR(64)
);

-- order_pay
CREATE TABLE IF NOT EXISTS order_pay (
    id BIGINT AUTO_INCREMENT PRIMARY KEY,
    trade_no VARCHAR(64),
    third_trade_no VARCHAR(64),
    bank_order_id VARCHAR(64),
    order_num VARCHAR(64),
    park_id BIGINT,
    channel_id VARCHAR(64),
    pay_terminal VARCHAR(64),
    pay_status INT,
    pay_way INT,
    pay_channel INT,
    pay_aisle INT,
    pay_type INT,
    pay_time BIGINT,
    order_time BIGINT,
    last_pay_time BIGINT,
    pay_date DATETIME,
    total_price VARCHAR(32),
    paid_price VARCHAR(32),
    discount_price VARCHAR(32),
    balance_price DECIMAL(10,2),
    refund_price DECIMAL(10,2),
    refund_status INT,
    refund_fail_msg VARCHAR(255),
    is_sync INT,
    is_son_orderpay INT,
    user_account VARCHAR(64),
    card_num VARCHAR(64),
    remark VARCHAR(255),
    update_user VARCHAR(64)
);

-- month_info
CREATE TABLE IF NOT EXISTS month_info (
    id INT NOT NULL AUTO_INCREMENT,
    park_id INT,
    product_id BIGINT,
    card_owner VARCHAR(64),
    phone VARCHAR(32),
    card_property VARCHAR(32),
    plot_count INT,
    count INT,
    pay_money DECIMAL(12, 2),
    start_time DATETIME,
    end_time DATETIME,
    card_status INT,
    delete_status INT DEFAULT 0,
    join_park_id VARCHAR(255),
    more_month_id BIGINT,
    more_month_type INT,
    oper_account VARCHAR(64),
    create_time DATETIME,
    update_time DATETIME,
    PRIMARY KEY (id)
);

-- month_plate
CREATE TABLE IF NOT EXISTS month_plate (
    id BIGINT NOT NULL AUTO_INCREMENT,
    month_id BIGINT,
    park_id BIGINT,
    plate_num VARCHAR(32),
    PRIMARY KEY (id)
);

-- month_space
CREATE TABLE IF NOT EXISTS month_space (
    id BIGINT NOT NULL AUTO_INCREMENT,
    month_id BIGINT,
    space_num VARCHAR(64),
    PRIMARY KEY (id)
);

-- month_region
CREATE TABLE IF NOT EXISTS month_region (
    id BIGINT NOT NULL AUTO_INCREMENT,
    month_id BIGINT,
    region_id BIGINT,
    father_relation_id BIGINT,
    PRIMARY KEY (id)
);

-- month_product
CREATE TABLE IF NOT EXISTS month_product (
    id BIGINT NOT NULL AUTO_INCREMENT,
    park_id BIGINT,
    name VARCHAR(64),
    price DECIMAL(12, 2),
    card_type INT,
    support_region INT,
    diff_workday VARCHAR(32),
    not_workday_charge VARCHAR(32),
    start_time DATETIME,
    end_time DATETIME,
    delete_status INT DEFAULT 0,
    PRIMARY KEY (id)
);

-- month_product_region
CREATE TABLE IF NOT EXISTS month_product_region (
    id BIGINT NOT NULL AUTO_INCREMENT,
    product_id BIGINT,
    region_id INT,
    PRIMARY KEY (id)
);

-- month_record
CREATE TABLE IF NOT EXISTS month_record (
    id BIGINT NOT NULL AUTO_INCREMENT,
    park_id BIGINT,
    month_id BIGINT,
    send_status INT,
    plate_num VARCHAR(255),
    plot_count INT,
    product_id BIGINT,
    region_id VARCHAR(255),
    start_time DATETIME,
    end_time DATETIME,
    card_opertype INT,
    cardstop_start BIGINT,
    pay_method INT,
    refund_status INT,
    refund_no VARCHAR(64),
    is_overdue INT,
    card_property VARCHAR(32),
    card_owner VARCHAR(64),
    phone VARCHAR(32),
    count INT,
    pay_money DOUBLE,
    pay_channel INT,
    oper_account VARCHAR(64),
    remark VARCHAR(255),
    space_num VARCHAR(255),
    after_start_time DATETIME,
    after_end_time DATETIME,
    refund_method INT,
    refund DOUBLE,
    add_amount DECIMAL(12, 2),
    add_day VARCHAR(32),
    renew_days INT,
    daily_fee DECIMAL(12, 2),
    create_time DATETIME,
    update_time DATETIME,
    PRIMARY KEY (id)
);

-- month_order
CREATE TABLE IF NOT EXISTS month_order (
    id BIGINT NOT NULL AUTO_INCREMENT,
    month_record_id BIGINT,
    trade_no VARCHAR(64),
    out_trade_no VARCHAR(64),
    epayment VARCHAR(64),
    pay_method INT,
    PRIMARY KEY (id)
);

-- ice_sendinfo
CREATE TABLE IF NOT EXISTS ice_sendinfo (
    id BIGINT NOT NULL AUTO_INCREMENT,
    park_id BIGINT,
    service_id BIGINT,
    service_type INT,
    level INT,
    include VARCHAR(255),
    send_num INT,
    next_fire_time INT,
    status INT,
    remark VARCHAR(255),
    PRIMARY KEY (id)
);

-- refund
CREATE TABLE IF NOT EXISTS refund (
    id BIGINT NOT NULL AUTO_INCREMENT,
    park_id BIGINT,
    merchant_id BIGINT,
    order_num VARCHAR(64),
    plate_num VARCHAR(255),
    type INT,
    refund_source INT,
    refund_price DECIMAL(12, 2),
    refund_status INT,
    refund_way INT,
    refund_trade_no VARCHAR(64),
    refund_fail_msg VARCHAR(255),
    pay_trade_no VARCHAR(64),
    pay_channel INT,
    pay_terminal VARCHAR(64),
    pay_aisle INT,
    detail_time DATETIME,
    operator VARCHAR(64),
    deleted INT DEFAULT 0,
    create_time DATETIME,
    update_time DATETIME,
    PRIMARY KEY (id)
);

-- ice_month_deposit_record
CREATE TABLE IF NOT EXISTS ice_month_deposit_record (
    id INT NOT NULL AUTO_INCREMENT,
    month_id INT,
    product_id INT,
    park_id INT,
    order_id INT,
    card_property INT,
    card_owner VARCHAR(64),
    plate_num VARCHAR(255),
    space_num VARCHAR(255),
    region_id VARCHAR(255),
    phone VARCHAR(32),
    card_opertype INT,
    is_overdue INT,
    plot_count INT,
    count INT,
    pay_money DECIMAL(12, 2),
    deposit DECIMAL(12, 2),
    pay_method INT,
    refund DECIMAL(12, 2),
    start_time DATETIME,
    end_time DATETIME,
    oper_account VARCHAR(64),
    remark VARCHAR(255),
    create_time DATETIME,
    update_time DATETIME,
    cardstop_start DATETIME,
    cardstop_end DATETIME,
    cardstop_realyend DATETIME,
    add_day VARCHAR(32),
    add_amount DECIMAL(12, 2),
    main_address VARCHAR(255),
    pay_channel INT,
    deposit_status INT,
    deposit_time DATETIME,
    PRIMARY KEY (id)
);

-- ice_month_deposit_operate_record
CREATE TABLE IF NOT EXISTS ice_month_deposit_operate_record (
    id INT NOT NULL AUTO_INCREMENT,
    deposit_id INT,
    card_opertype INT,
    deposit_status INT,
    deposit_time DATETIME,
    remark VARCHAR(255),
    audit_reason VARCHAR(255),
    audit_result INT,
    pay_channel INT,
    create_time DATETIME,
    update_time DATETIME,
    PRIMARY KEY (id)
);

-- ice_more_month_park
CREATE TABLE IF NOT EXISTS ice_more_month_park (
    id BIGINT NOT NULL AUTO_INCREMENT,
    more_month_id BIGINT,
    park_id BIGINT,
    PRIMARY KEY (id)
);

-- ice_more_month_plate
CREATE TABLE IF NOT EXISTS ice_more_month_plate (
    id BIGINT NOT NULL AUTO_INCREMENT,
    PRIMARY KEY (id)
);

-- park_region
CREATE TABLE IF NOT EXISTS park_region (
    id BIGINT NOT NULL AUTO_INCREMENT,
    park_id BIGINT,
    father_relation_id BIGINT,
    region_code VARCHAR(64),
    region_name VARCHAR(64),
    order_num VARCHAR(64),
    region_type INT,
    region_park INT,
    free_park INT,
    real_free_park INT,
    full_emptynum INT,
    is_full_forbidenter INT,
    is_full_forbid_month_enter INT,
    is_full_forbid_v_i_p_enter INT,
    is_full_forbid_reserv_enter INT,
    is_full_forbid_store_enter INT,
    is_new_energy_diff_bill INT,
    PRIMARY KEY (id)
);

-- heartbeat
CREATE TABLE IF NOT EXISTS heartbeat (
    id BIGINT NOT NULL AUTO_INCREMENT,
    park_id BIGINT,
    device_no VARCHAR(255),
    server_time BIGINT,
    local_time BIGINT,
    version_num VARCHAR(255),
    PRIMARY KEY (id)
);

-- heartbeat_offline
CREATE TABLE IF NOT EXISTS heartbeat_offline (
    id BIGINT NOT NULL AUTO_INCREMENT,
    park_id BIGINT,
    device_no VARCHAR(255),
    last_connection_time BIGINT,
    reconnect_time BIGINT,
    off_time BIGINT,
    PRIMARY KEY (id)
);

-- ice_channel_alarm
CREATE TABLE IF NOT EXISTS ice_channel_alarm (
    id bigint NOT NULL AUTO_INCREMENT PRIMARY KEY,
    park_id bigint,
    channel_code varchar(64),
    alarm_type int,
    image varchar(512),
    order_num varchar(64),
    remark varchar(255),
    operator varchar(64),
    status int NOT NULL DEFAULT 0,
    create_time datetime DEFAULT CURRENT_TIMESTAMP,
    KEY idx_park_channel (park_id, channel_code)
);

-- ice_park_trusteeship
CREATE TABLE IF NOT EXISTS ice_park_trusteeship (
    id bigint NOT NULL AUTO_INCREMENT PRIMARY KEY,
    park_id bigint,
    start_time datetime,
    end_time datetime
);

-- saas_institution
CREATE TABLE IF NOT EXISTS saas_institution (
    id bigint NOT NULL AUTO_INCREMENT PRIMARY KEY,
    parent_id bigint
);

-- ice_sms_alarm_product
CREATE TABLE IF NOT EXISTS ice_sms_alarm_product (
    id bigint NOT NULL AUTO_INCREMENT PRIMARY KEY,
    sms_count int,
    sms_price double,
    enable_flag int,
    create_time datetime,
    update_time datetime
);

-- ice_sms_alarm_oper_record
CREATE TABLE IF NOT EXISTS ice_sms_alarm_oper_record (
    id bigint NOT NULL AUTO_INCREMENT PRIMARY KEY,
    park_id bigint,
    module_type int,
    oper_type int,
    oper_val int,
    oper_time datetime,
    oper_user varchar(64)
);

-- ice_sms_alarm_config
CREATE TABLE IF NOT EXISTS ice_sms_alarm_config (
    id bigint NOT NULL AUTO_INCREMENT PRIMARY KEY,
    park_id bigint,
    total_count int,
    used_count int,
    curr_count int,
    device_enable_flag int,
    month_enable_flag int,
    vip_enable_flag int,
    pnc_center_enable_flag int,
    pnc_charge_enable_flag int,
    create_time datetime,
    update_time datetime
);

-- ice_sms_alarm_rule_month
CREATE TABLE IF NOT EXISTS ice_sms_alarm_rule_month (
    id bigint NOT NULL AUTO_INCREMENT PRIMARY KEY,
    park_id bigint,
    before_expire_days int,
    frequency int,
    send_time time,
    create_time datetime,
    update_time datetime,
    update_user varchar(64)
);

-- ice_sms_alarm_rule_vip
CREATE TABLE IF NOT EXISTS ice_sms_alarm_rule_vip (
    id bigint NOT NULL AUTO_INCREMENT PRIMARY KEY,
    park_id bigint,
    before_expire_days int,
    frequency int,
    send_time time,
    create_time datetime,
    update_time datetime,
    update_user varchar(64)
);

-- ice_sms_alarm_rule_pnc_center
CREATE TABLE IF NOT EXISTS ice_sms_alarm_rule_pnc_center (
    id bigint NOT NULL AUTO_INCREMENT PRIMARY KEY,
    park_id bigint,
    recv_phones varchar(512),
    first_interval int,
    hold_interval int,
    max_count int,
    create_time datetime,
    update_time datetime,
    update_user varchar(64)
);

-- ice_sms_alarm_rule_pnc_charge
CREATE TABLE IF NOT EXISTS ice_sms_alarm_rule_pnc_charge (
    id bigint NOT NULL AUTO_INCREMENT PRIMARY KEY,
    park_id bigint,
    recv_phones varchar(512),
    first_interval int,
    hold_interval int,
    max_count int,
    create_time datetime,
    update_time datetime,
    update_user varchar(64)
);

-- fleet_mode_log
CREATE TABLE IF NOT EXISTS fleet_mode_log (
    id BIGINT NOT NULL AUTO_INCREMENT,
    park_id BIGINT,
    channel_code VARCHAR(64),
    type INT,
    message_id VARCHAR(64),
    deleted TINYINT(1) DEFAULT 0,
    PRIMARY KEY (id)
);

-- blacklist
CREATE TABLE IF NOT EXISTS blacklist (
    id INT NOT NULL AUTO_INCREMENT,
    park_id BIGINT,
    plate VARCHAR(32),
    owner VARCHAR(64),
    car_type INT,
    type INT,
    status INT,
    operate_type INT,
    repeat_numbers INT,
    oper_account VARCHAR(64),
    PRIMARY KEY (id)
);

-- order_car_info
CREATE TABLE IF NOT EXISTS order_car_info (
    id BIGINT NOT NULL AUTO_INCREMENT,
    order_num VARCHAR(64),
    plate_color VARCHAR(32),
    region_type INT,
    enter_channel_id VARCHAR(64),
    enter_no VARCHAR(255),
    enter_image VARCHAR(512),
    small_enter_image VARCHAR(512),
    enter_reliability INT,
    enter_way INT,
    enter_terminal INT,
    enter_oper_account VARCHAR(64),
    exit_channel_id VARCHAR(64),
    exit_no VARCHAR(255),
    exit_image VARCHAR(512),
    small_exit_image VARCHAR(512),
    exit_reliability INT,
    exit_way INT,
    exit_terminal INT,
    exit_oper_account VARCHAR(64),
    exit_remark VARCHAR(255),
    remark VARCHAR(255),
    tags VARCHAR(255),
    PRIMARY KEY (id)
);

-- order_son_info
CREATE TABLE IF NOT EXISTS order_son_info (
    id BIGINT NOT NULL AUTO_INCREMENT,
    order_num VARCHAR(64),
    local_order_num VARCHAR(64),
    park_id BIGINT,
    region_id BIGINT,
    region_type INT,
    plate_num VARCHAR(32),
    plate_num2 VARCHAR(32),
    type INT,
    car_type INT,
    car_desc VARCHAR(64),
    enter_time BIGINT,
    exit_time BIGINT,
    switch_time BIGINT,
    service_status INT DEFAULT 1,
    status INT,
    odd_status INT,
    has_son INT,
    none_enter_flag INT,
    none_exit_flag INT,
    order_son_id BIGINT,
    total_price VARCHAR(32),
    paid_price VARCHAR(32),
    discount_price VARCHAR(32),
    balance_price DECIMAL(12,2),
    refund_price DECIMAL(12,2),
    enter_channel_id VARCHAR(64),
    exit_channel_id VARCHAR(64),
    oper_account VARCHAR(64),
    trade_no VARCHAR(64),
    create_time DATETIME,
    PRIMARY KEY (id)
);

-- order_son_car_info
CREATE TABLE IF NOT EXISTS order_son_car_info (
    id BIGINT NOT NULL AUTO_INCREMENT,
    order_son_id BIGINT,
    order_num VARCHAR(64),
    plate_color VARCHAR(32),
    region_type INT,
    enter_channel_id VARCHAR(64),
    enter_no VARCHAR(255),
    enter_image VARCHAR(512),
    small_enter_image VARCHAR(512),
    enter_reliability INT,
    enter_way INT,
    enter_terminal INT,
    enter_oper_account VARCHAR(64),
    exit_channel_id VARCHAR(64),
    exit_no VARCHAR(255),
    exit_image VARCHAR(512),
    small_exit_image VARCHAR(512),
    exit_reliability INT,
    exit_way INT,
    exit_terminal INT,
    exit_oper_account VARCHAR(64),
    exit_remark VARCHAR(255),
    remark VARCHAR(255),
    tags VARCHAR(255),
    PRIMARY KEY (id)
);

-- order_track
CREATE TABLE IF NOT EXISTS order_track (
    id BIGINT NOT NULL AUTO_INCREMENT,
    order_num VARCHAR(64),
    park_id BIGINT,
    plate_num VARCHAR(32),
    type INT,
    region_id BIGINT,
    region_type INT,
    record_type INT,
    inout_event INT,
    channel_name VARCHAR(255),
    enex_time BIGINT,
    image VARCHAR(512),
    oper_account VARCHAR(64),
    ex_terminal INT,
    PRIMARY KEY (id)
);

-- order_tags
CREATE TABLE IF NOT EXISTS order_tags (
    id BIGINT NOT NULL AUTO_INCREMENT,
    order_num VARCHAR(64),
    park_id BIGINT,
    region_id BIGINT,
    tag_id INT,
    remark VARCHAR(255),
    PRIMARY KEY (id)
);

-- order_remark
CREATE TABLE IF NOT EXISTS order_remark (
    id BIGINT NOT NULL AUTO_INCREMENT,
    order_num VARCHAR(64),
    remark VARCHAR(255),
    type INT,
    operator VARCHAR(64),
    create_time DATETIME,
    update_time DATETIME,
    PRIMARY KEY (id)
);

-- reenter_record
CREATE TABLE IF NOT EXISTS reenter_record (
    id BIGINT NOT NULL AUTO_INCREMENT,
    park_id BIGINT,
    plate_num VARCHAR(32),
    black_id BIGINT DEFAULT 0,
    order_num VARCHAR(64),
    car_type INT,
    enter_time BIGINT,
    exit_time BIGINT,
    PRIMARY KEY (id)
);

-- order_discount
CREATE TABLE IF NOT EXISTS order_discount (
    id BIGINT NOT NULL AUTO_INCREMENT,
    park_id BIGINT,
    region_id BIGINT,
    order_num VARCHAR(64),
    discount_no VARCHAR(64),
    discount_name VARCHAR(255),
    merchant_id BIGINT,
    merchant_dis_id BIGINT,
    third_id VARCHAR(64),
    type INT,
    `from` INT,
    status INT,
    del_flag INT,
    car_status INT,
    trade_no VARCHAR(64),
    amount VARCHAR(32),
    get_amount DOUBLE,
    deduct_money DOUBLE,
    reduce_balance DOUBLE,
    send_time DATETIME,
    use_time DATETIME,
    PRIMARY KEY (id)
);

-- order_notpay
CREATE TABLE IF NOT EXISTS order_notpay (
    id BIGINT NOT NULL AUTO_INCREMENT,
    park_id BIGINT,
    order_num VARCHAR(64),
    channel_id BIGINT,
    enter_time BIGINT,
    exit_time BIGINT,
    last_pay_time BIGINT,
    status INT,
    total_price DECIMAL(12,2),
    paid_price DECIMAL(12,2),
    discount_price DECIMAL(12,2),
    video_id VARCHAR(64),
    evidence_video VARCHAR(512),
    PRIMARY KEY (id)
);

-- ice_park_visit
CREATE TABLE IF NOT EXISTS ice_park_visit (
    id BIGINT NOT NULL AUTO_INCREMENT,
    visit_num VARCHAR(64),
    park_id INT,
    plate_nums VARCHAR(255),
    visit_phone VARCHAR(32),
    visit_name VARCHAR(64),
    master_name VARCHAR(64),
    master_phone VARCHAR(32),
    reason VARCHAR(255),
    master_num VARCHAR(64),
    start_time DATETIME,
    end_time DATETIME,
    mp_user_id INT,
    create_time DATETIME,
    update_time DATETIME,
    is_auto INT,
    check_status INT,
    `from` INT,
    visit_status INT,
    enter_time INT,
    exit_time INT,
    inout_more INT,
    inout_num INT,
    adder VARCHAR(64),
    order_num VARCHAR(64),
    editer VARCHAR(64),
    checkreason VARCHAR(255),
    delete_flag TINYINT(1) DEFAULT 0,
    PRIMARY KEY (id)
);

-- ice_made_plate
CREATE TABLE IF NOT EXISTS ice_made_plate (
    id BIGINT NOT NULL AUTO_INCREMENT,
    park_id BIGINT,
    order_num VARCHAR(64),
    plate_num VARCHAR(32),
    new_plate_num VARCHAR(32),
    plate_reliability INT,
    enter_time BIGINT,
    image VARCHAR(512),
    create_time VARCHAR(32),
    oper_account VARCHAR(64),
    status INT,
    PRIMARY KEY (id),
    UNIQUE KEY uk_order_num (order_num)
);

-- vip_type
CREATE TABLE IF NOT EXISTS vip_type (
    id BIGINT NOT NULL AUTO_INCREMENT,
    name VARCHAR(64),
    type INT,
    amount VARCHAR(32),
    PRIMARY KEY (id)
);

-- vip_info
CREATE TABLE IF NOT EXISTS vip_info (
    id BIGINT NOT NULL AUTO_INCREMENT,
    park_id BIGINT,
    vip_type_id BIGINT,
    start_time DATETIME,
    end_time DATETIME,
    status INT,
    PRIMARY KEY (id)
);

-- vip_region
CREATE TABLE IF NOT EXISTS vip_region (
    id BIGINT NOT NULL AUTO_INCREMENT,
    vip_id BIGINT,
    region_id BIGINT,
    bill_id BIGINT,
    PRIMARY KEY (id)
);

-- store_card
CREATE TABLE IF NOT EXISTS store_card (
    id BIGINT NOT NULL AUTO_INCREMENT,
    park_id BIGINT,
    plate_num VARCHAR(32),
    cards_num VARCHAR(64),
    type INT,
    balance DECIMAL(12,2),
    status INT,
    PRIMARY KEY (id)
);
-- store_card_record: money of a store card opened (type 1) or renewed (type 2)
CREATE TABLE IF NOT EXISTS store_card_record (
    id BIGINT NOT NULL AUTO_INCREMENT,
    park_id BIGINT,
    type INT,
    money DECIMAL(12,2),
    create_time DATETIME,
    PRIMARY KEY (id)
);

-- ice_park_recovery_apply
CREATE TABLE IF NOT EXISTS ice_park_recovery_apply (
  id BIGINT AUTO_INCREMENT PRIMARY KEY,
  park_id BIGINT,
  institution_id INT,
  apply_type INT,
  pay_model INT,
  service_charge DECIMAL(10,2),
  status INT,
  open_status INT,
  open_by VARCHAR(64),
  open_time DATETIME,
  start_time VARCHAR(10),
  end_time VARCHAR(10),
  order_num VARCHAR(64),
  apply_time DATETIME,
  operator VARCHAR(64)
);

-- ice_park_recovery
CREATE TABLE IF NOT EXISTS ice_park_recovery (
  id BIGINT AUTO_INCREMENT PRIMARY KEY,
  park_id BIGINT,
  start_time VARCHAR(10),
  end_time VARCHAR(10)
);

-- ice_car_register
CREATE TABLE IF NOT EXISTS ice_car_register (
  id BIGINT AUTO_INCREMENT PRIMARY KEY,
  park_id BIGINT,
  plate_num VARCHAR(32),
  batch_code VARCHAR(64),
  create_time DATETIME DEFAULT CURRENT_TIMESTAMP
);

-- ice_car_clean
CREATE TABLE IF NOT EXISTS ice_car_clean (
  id BIGINT AUTO_INCREMENT PRIMARY KEY,
  park_id BIGINT,
  batch_code VARCHAR(64),
  order_num VARCHAR(64),
  enter_time BIGINT,
  car_type INT,
  plate_num VARCHAR(32),
  operator VARCHAR(64),
  enter_image VARCHAR(255),
  type INT,
  create_time DATETIME DEFAULT CURRENT_TIMESTAMP
);

-- ice_work_order
CREATE TABLE IF NOT EXISTS ice_work_order (
  id BIGINT AUTO_INCREMENT PRIMARY KEY,
  code VARCHAR(64),
  park_id BIGINT,
  type INT,
  priority INT,
  status INT,
  user_id BIGINT,
  cs_user_id BIGINT,
  create_time DATETIME DEFAULT CURRENT_TIMESTAMP
);

-- ice_work_order_transition_detail
CREATE TABLE IF NOT EXISTS ice_work_order_transition_detail (
  id BIGINT AUTO_INCREMENT PRIMARY KEY,
  work_order_id BIGINT,
  pre_status INT,
  current_status INT,
  event_action INT,
  operator VARCHAR(64),
  cancel_reason VARCHAR(255),
  text_desc VARCHAR(1024),
  picture_desc VARCHAR(1024),
  create_time DATETIME,
  update_time DATETIME
);

-- smart_city_check_record_info
CREATE TABLE IF NOT EXISTS smart_city_check_record_info (
  photo_mark INT,
  account_mark INT,
  check_date VARCHAR(10),
  parking_code VARCHAR(64),
  create_time DATETIME,
  update_time DATETIME
);

-- ice_smart_city_history_info
CREATE TABLE IF NOT EXISTS ice_smart_city_history_info (
  id BIGINT AUTO_INCREMENT PRIMARY KEY,
  uuid VARCHAR(64),
  parking_code VARCHAR(64),
  success_flag INT,
  create_time DATETIME DEFAULT CURRENT_TIMESTAMP
);

-- ice_regex_rule
CREATE TABLE IF NOT EXISTS ice_regex_rule (
  id BIGINT AUTO_INCREMENT PRIMARY KEY,
  rule_code VARCHAR(64),
  status INT,
  match_mode INT,
  fail_message VARCHAR(255)
);

-- ice_regex_rule_item
CREATE TABLE IF NOT EXISTS ice_regex_rule_item (
  id BIGINT AUTO_INCREMENT PRIMARY KEY,
  rule_id BIGINT,
  status INT,
  sort_no INT,
  pattern VARCHAR(512),
  flags INT,
  description VARCHAR(255)
);

-- ice_park_visituser
CREATE TABLE IF NOT EXISTS ice_park_visituser (
  id INT AUTO_INCREMENT PRIMARY KEY,
  user_id INT,
  month_max_num INT,
  month_max_day INT,
  all_num INT,
  send_nums INT,
  now_nums INT,
  update_time DATETIME,
  update_user VARCHAR(64)
);

-- ice_channel_rule_extend
CREATE TABLE IF NOT EXISTS ice_channel_rule_extend (
  id INT AUTO_INCREMENT PRIMARY KEY,
  park_id INT,
  channel_id INT,
  work_day INT,
  start_date DATETIME,
  end_date_type INT,
  end_date DATETIME,
  outside_rule INT,
  repeat_type INT,
  frequency_type INT,
  frequency_desc VARCHAR(255),
  start_time TIME,
  end_time TIME,
  is_allow_tempcarrun INT,
  is_allow_nocardrun INT,
  is_allow_yellowcarrun INT,
  is_open_qrcodetype INT,
  is_allow_newenergycarrun INT,
  is_allow_visit_car INT,
  is_allow_month_car INT,
  is_allow_back_car INT,
  is_allow_vip_car INT,
  vip_car_type_id VARCHAR(255),
  is_allow_abcar INT,
  is_allow_bluerun INT,
  is_allow_stored_car INT,
  status INT,
  create_time DATETIME,
  adder VARCHAR(64),
  update_time DATETIME,
  update_user VARCHAR(64)
);

-- ice_mor_pass_count
CREATE TABLE IF NOT EXISTS ice_mor_pass_count (
  id BIGINT AUTO_INCREMENT PRIMARY KEY,
  park_id BIGINT,
  serial_number VARCHAR(64)
);



-- not_work_day
CREATE TABLE IF NOT EXISTS not_work_day (
    id BIGINT NOT NULL AUTO_INCREMENT,
    ymd DATE,
    date_type INT,
    PRIMARY KEY (id)
);

-- ice_noplate_record
CREATE TABLE IF NOT EXISTS ice_noplate_record (
    id BIGINT NOT NULL AUTO_INCREMENT,
    union_id VARCHAR(64),
    plate_num VARCHAR(32),
    park_code VARCHAR(64),
    type INT,
    status INT,
    enter_channel_id VARCHAR(64),
    exit_channel_id VARCHAR(64),
    is_master INT,
    create_time DATETIME,
    enter_time DATETIME,
    exit_time DATETIME,
    PRIMARY KEY (id)
);
-- ice_invoice_usercache
CREATE TABLE IF NOT EXISTS ice_invoice_usercache (
    id BIGINT NOT NULL AUTO_INCREMENT,
    union_id VARCHAR(64),
    invoice_title VARCHAR(128),
    tax_number VARCHAR(64),
    email VARCHAR(128),
    PRIMARY KEY (id)
);
-- ice_invoice_merchant_park
CREATE TABLE IF NOT EXISTS ice_invoice_merchant_park (
    id INT NOT NULL AUTO_INCREMENT,
    park_id INT,
    PRIMARY KEY (id)
);
-- redpack_info
CREATE TABLE IF NOT EXISTS redpack_info (
    id BIGINT NOT NULL AUTO_INCREMENT,
    park_id BIGINT,
    balance INT,
    PRIMARY KEY (id)
);
-- ice_order_discount_refund
CREATE TABLE IF NOT EXISTS ice_order_discount_refund (
    id BIGINT NOT NULL AUTO_INCREMENT,
    discount_no VARCHAR(64),
    PRIMARY KEY (id)
);
-- ice_park_discount_usercharge
CREATE TABLE IF NOT EXISTS ice_park_discount_usercharge (
    id BIGINT NOT NULL AUTO_INCREMENT,
    park_id BIGINT,
    plate_get_coupons INT,
    support_stacke_usage INT,
    thirdparty_stacke_usage INT,
    user_multiple_times INT,
    sametype_together_user VARCHAR(64),
    PRIMARY KEY (id)
);

-- order_auth_info
CREATE TABLE IF NOT EXISTS order_auth_info (
    id BIGINT NOT NULL AUTO_INCREMENT,
    order_num VARCHAR(64),
    auth_status INT,
    up_price VARCHAR(32),
    PRIMARY KEY (id)
);

-- discount_day
CREATE TABLE IF NOT EXISTS discount_day (
    id BIGINT NOT NULL AUTO_INCREMENT,
    park_id BIGINT,
    plate_num VARCHAR(32),
    discount_no VARCHAR(64),
    start_time DATETIME,
    end_time DATETIME,
    PRIMARY KEY (id)
);

ALTER TABLE park_config ADD COLUMN IF NOT EXISTS use_third_coupon_hours INT;

-- ice_third_param
CREATE TABLE IF NOT EXISTS ice_third_param (
    id BIGINT NOT NULL AUTO_INCREMENT,
    park_id BIGINT,
    third_id BIGINT,
    PRIMARY KEY (id)
);

-- ice_file
CREATE TABLE IF NOT EXISTS ice_file (
    id INT NOT NULL AUTO_INCREMENT,
    file_name VARCHAR(255),
    file_path VARCHAR(512),
    file_size BIGINT,
    oper_account VARCHAR(64),
    PRIMARY KEY (id)
);

-- ice_firmware
CREATE TABLE IF NOT EXISTS ice_firmware (
    id INT NOT NULL AUTO_INCREMENT,
    product_model_id INT,
    firmware_version VARCHAR(64),
    file_id INT,
    oper_account VARCHAR(64),
    add_time DATETIME DEFAULT CURRENT_TIMESTAMP,
    PRIMARY KEY (id)
);

-- ice_firmware_upgrade
CREATE TABLE IF NOT EXISTS ice_firmware_upgrade (
    id BIGINT NOT NULL AUTO_INCREMENT,
    task_id VARCHAR(64),
    park_id BIGINT,
    sn VARCHAR(64),
    device_type INT,
    channel_name VARCHAR(128),
    product_model VARCHAR(64),
    source_ver VARCHAR(64),
    target_ver VARCHAR(64),
    file_id INT,
    upgrade_channel INT,
    status INT,
    reason VARCHAR(255),
    action_time DATETIME,
    oper_account VARCHAR(64),
    update_time DATETIME,
    PRIMARY KEY (id)
);

-- ice_batchsend_task
CREATE TABLE IF NOT EXISTS ice_batchsend_task (
    id BIGINT NOT NULL AUTO_INCREMENT,
    task_id VARCHAR(64),
    park_id BIGINT,
    service_types VARCHAR(255),
    channel_ids VARCHAR(1024),
    status INT,
    oper_account VARCHAR(64),
    create_time DATETIME DEFAULT CURRENT_TIMESTAMP,
    update_time DATETIME,
    PRIMARY KEY (id)
);

-- ice_batchsend_task_sub
CREATE TABLE IF NOT EXISTS ice_batchsend_task_sub (
    id INT NOT NULL AUTO_INCREMENT,
    task_id VARCHAR(64),
    park_id BIGINT,
    channel_id BIGINT,
    channel_name VARCHAR(128),
    sn VARCHAR(64),
    service_type INT,
    total_num INT,
    success_num INT,
    fail_num INT,
    status INT,
    reason VARCHAR(255),
    PRIMARY KEY (id)
);
-- yzy_pay
CREATE TABLE IF NOT EXISTS yzy_pay (
    id BIGINT NOT NULL AUTO_INCREMENT,
    trade_no VARCHAR(64),
    order_num VARCHAR(64),
    park_id BIGINT,
    pay_way INT,
    pay_status INT,
    paid_price DECIMAL(12, 2),
    package_price DECIMAL(12, 2),
    package_id VARCHAR(64),
    yzy_open_id VARCHAR(64),
    open_id VARCHAR(64),
    mobile_no VARCHAR(32),
    PRIMARY KEY (id)
);
-- park_merchant
CREATE TABLE IF NOT EXISTS park_merchant (
    id INT NOT NULL AUTO_INCREMENT,
    park_id BIGINT,
    name VARCHAR(64),
    balance DECIMAL(12, 2),
    space_num INT,
    PRIMARY KEY (id)
);
-- merchant_recharge
CREATE TABLE IF NOT EXISTS merchant_recharge (
    id INT NOT NULL AUTO_INCREMENT,
    merchant_id BIGINT,
    recharge_price DECIMAL(12, 2),
    recharge_type INT,
    pay_way INT,
    pay_aisle INT,
    trade_no VARCHAR(64),
    out_trade_no VARCHAR(64),
    refund_status INT,
    refund_fail_msg VARCHAR(255),
    create_time DATETIME,
    PRIMARY KEY (id)
);
-- merchant_discount
CREATE TABLE IF NOT EXISTS merchant_discount (
    id BIGINT NOT NULL AUTO_INCREMENT,
    park_id BIGINT,
    merchant_id BIGINT,
    name VARCHAR(64),
    deduct_type INT,
    type INT,
    dis_deduct_value INT,
    PRIMARY KEY (id)
);
-- order_pay: invoice status (0 not invoiced, 1 invoiced)
ALTER TABLE order_pay ADD COLUMN IF NOT EXISTS ticket_status INT DEFAULT 0, ADD COLUMN IF NOT EXISTS redpack_ret VARCHAR(32) DEFAULT '0';
-- order_pay_history
CREATE TABLE IF NOT EXISTS order_pay_history (
    id BIGINT NOT NULL AUTO_INCREMENT,
    quarter VARCHAR(8),
    trade_no VARCHAR(64),
    order_num VARCHAR(64),
    park_id BIGINT,
    pay_status INT,
    paid_price VARCHAR(32),
    pay_time BIGINT,
    user_account VARCHAR(64),
    ticket_status INT DEFAULT 0,
    PRIMARY KEY (id)
);
-- order_refund
CREATE TABLE IF NOT EXISTS order_refund (
    id BIGINT NOT NULL AUTO_INCREMENT,
    park_id BIGINT,
    order_num VARCHAR(64),
    car_type INT,
    plate_num VARCHAR(32),
    plate_color VARCHAR(16),
    enter_time BIGINT,
    exit_time BIGINT,
    refund_price DECIMAL(12, 2),
    refund_status INT,
    refund_reason VARCHAR(255),
    refund_fail_msg VARCHAR(255),
    trace_no VARCHAR(128),
    create_time DATETIME,
    update_time DATETIME,
    deleted INT DEFAULT 0,
    PRIMARY KEY (id)
);

-- ice_channel_dualcamera
CREATE TABLE IF NOT EXISTS ice_channel_dualcamera (
    id BIGINT NOT NULL AUTO_INCREMENT,
    park_id BIGINT,
    enex_type INT,
    channel_code VARCHAR(64),
    ms_type TINYINT(1),
    serial_number VARCHAR(64),
    parameter TEXT,
    PRIMARY KEY (id)
);

-- ice_remote_pay
CREATE TABLE IF NOT EXISTS ice_remote_pay (
    id BIGINT NOT NULL AUTO_INCREMENT,
    park_id BIGINT,
    order_num VARCHAR(64),
    trade_no VARCHAR(64),
    total_price VARCHAR(32),
    paid_price VARCHAR(32),
    discount_price VARCHAR(32),
    pay_way INT,
    pay_channel INT,
    pay_status INT,
    pay_time BIGINT,
    channel_id VARCHAR(64),
    PRIMARY KEY (id)
);

-- ice_sham_plate
CREATE TABLE IF NOT EXISTS ice_sham_plate (
    id BIGINT NOT NULL AUTO_INCREMENT,
    park_id BIGINT,
    plate_num VARCHAR(32),
    order_num VARCHAR(64),
    ex_type INT,
    type INT,
    alarm_time DATETIME,
    channel_name VARCHAR(255),
    rel_plate_num VARCHAR(32),
    car_image VARCHAR(255),
    rel_car_image VARCHAR(255),
    create_time DATETIME,
    PRIMARY KEY (id)
);


-- vehicle_plate
CREATE TABLE IF NOT EXISTS vehicle_plate (
    id BIGINT NOT NULL AUTO_INCREMENT,
    rel_id INT,
    status INT,
    plate_num VARCHAR(32),
    start_time VARCHAR(32),
    end_time VARCHAR(32),
    PRIMARY KEY (id)
);

-- ice_reconciliation: a park's daily bill against the recorded pays (result 1 agree, 2 differ, 3 no bill file)
CREATE TABLE IF NOT EXISTS ice_reconciliation (
    id INT NOT NULL AUTO_INCREMENT,
    park_id BIGINT,
    report_date VARCHAR(10),
    local_count INT,
    local_price_total DECIMAL(12,2),
    local_price_paid DECIMAL(12,2),
    local_price_discount DECIMAL(12,2),
    local_actual_cash DECIMAL(12,2),
    local_redpack_ret DECIMAL(12,2),
    platform_count INT,
    platform_price_total DECIMAL(12,2),
    platform_price_paid DECIMAL(12,2),
    platform_price_discount DECIMAL(12,2),
    platform_actual_cash DECIMAL(12,2),
    platform_redpack_ret DECIMAL(12,2),
    result INT,
    create_time DATETIME,
    update_time DATETIME,
    PRIMARY KEY (id),
    KEY idx_park_date (park_id, report_date)
);

-- ice_reconciliation_info: one bill or pay row of the day (result 1 agree, 2 differ, 3 bill only, 4 pay only)
CREATE TABLE IF NOT EXISTS ice_reconciliation_info (
    id BIGINT NOT NULL AUTO_INCREMENT,
    park_id BIGINT,
    report_date VARCHAR(10),
    trade_no VARCHAR(64),
    local_order_num VARCHAR(64),
    order_num VARCHAR(64),
    plate_num VARCHAR(32),
    pay_channel INT,
    pay_way INT,
    pay_time BIGINT,
    local_price_total DECIMAL(12,2),
    local_price_paid DECIMAL(12,2),
    local_price_discount DECIMAL(12,2),
    local_actual_cash DECIMAL(12,2),
    local_redpack_ret DECIMAL(12,2),
    platform_price_total DECIMAL(12,2),
    platform_price_paid DECIMAL(12,2),
    platform_price_discount DECIMAL(12,2),
    platform_actual_cash DECIMAL(12,2),
    platform_redpack_ret DECIMAL(12,2),
    result INT,
    PRIMARY KEY (id),
    KEY idx_park_date (park_id, report_date)
);

-- order_back (MOR turn-back records)
CREATE TABLE IF NOT EXISTS order_back (
    id BIGINT NOT NULL AUTO_INCREMENT,
    event_id VARCHAR(64),
    order_num VARCHAR(64),
    park_id BIGINT,
    plate_num VARCHAR(32),
    enter_time BIGINT,
    exit_time BIGINT,
    back_start_time BIGINT,
    back_end_time BIGINT,
    video_id VARCHAR(64),
    channel_id BIGINT,
    channel_name VARCHAR(255),
    inandout_type INT,
    event_source INT,
    create_time DATETIME,
    PRIMARY KEY (id)
);

-- order_modify_record
CREATE TABLE IF NOT EXISTS order_modify_record (
    id BIGINT NOT NULL AUTO_INCREMENT,
    park_id BIGINT,
    order_num VARCHAR(64),
    action INT,
    correct_type INT,
    before_modify VARCHAR(255),
    after_modify VARCHAR(255),
    before_cardesc VARCHAR(255),
    after_cardesc VARCHAR(255),
    oper_account VARCHAR(64),
    modify_time VARCHAR(32),
    PRIMARY KEY (id)
);
-- order_after_pay
CREATE TABLE IF NOT EXISTS order_after_pay (
    id BIGINT NOT NULL AUTO_INCREMENT,
    park_id INT,
    order_num VARCHAR(64),
    plate_num VARCHAR(32),
    trade_no VARCHAR(64),
    request_num INT DEFAULT 0,
    type INT,
    status INT DEFAULT 0,
    total_price VARCHAR(32),
    paid_price VARCHAR(32),
    discount_price VARCHAR(32),
    update_time DATETIME DEFAULT CURRENT_TIMESTAMP,
    PRIMARY KEY (id)
);
-- order_info_history, order_car_info_history: rows moved out of order_info and order_car_info, by quarter ("2026_4")
CREATE TABLE IF NOT EXISTS order_info_history LIKE order_info;
ALTER TABLE order_info_history ADD COLUMN IF NOT EXISTS quarter VARCHAR(8);
CREATE TABLE IF NOT EXISTS order_car_info_history LIKE order_car_info;
ALTER TABLE order_car_info_history ADD COLUMN IF NOT EXISTS quarter VARCHAR(8);
-- month_order: the mini-program user who bought the card
ALTER TABLE month_order ADD COLUMN IF NOT EXISTS mp_user_id INT;
