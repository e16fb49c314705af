-- Tables of the park service, created on start when absent.
SET NAMES utf8mb4;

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

-- ice_vip_equities_count
CREATE TABLE IF NOT EXISTS ice_vip_equities_count (
    id bigint NOT NULL AUTO_INCREMENT PRIMARY KEY,
    park_code varchar(64),
    plate_num varchar(32),
    type int,
    create_time datetime
);

-- saas_institution
CREATE TABLE IF NOT EXISTS saas_institution (
    id bigint NOT NULL AUTO_INCREMENT PRIMARY KEY,
    parent_id bigint
);

-- saas_role
CREATE TABLE IF NOT EXISTS saas_role (
    id int NOT NULL AUTO_INCREMENT PRIMARY KEY,
    role_name varchar(64)
);

-- saas_user
CREATE TABLE IF NOT EXISTS saas_user (
    id int NOT NULL AUTO_INCREMENT PRIMARY KEY,
    username varchar(64),
    role_id int,
    seat_number varchar(64),
    seat_type int
);

-- saas_user_park
CREATE TABLE IF NOT EXISTS saas_user_park (
    id bigint NOT NULL AUTO_INCREMENT PRIMARY KEY,
    user_id bigint,
    park_id bigint,
    institution_id bigint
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
