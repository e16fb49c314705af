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
