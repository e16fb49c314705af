-- Tables of the park service, created on start when absent.
SET NAMES utf8mb4;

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
    id BIGINT AUTO_INCREMENT PRIMARY KEY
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
    id BIGINT AUTO_INCREMENT PRIMARY KEY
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
