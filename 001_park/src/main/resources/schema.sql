-- Tables of the park service, created on start when absent.
SET NAMES utf8mb4;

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

-- order_info
CREATE TABLE IF NOT EXISTS order_info (
    id BIGINT NOT NULL AUTO_INCREMENT,
    order_num VARCHAR(64),
    local_order_num VARCHAR(64),
    park_id BIGINT,
    region_id BIGINT,
    plate_num VARCHAR(32),
    plate_num2 VARCHAR(32),
    type INT,
    car_type INT,
    car_desc VARCHAR(64),
    enter_time BIGINT,
    exit_time BIGINT,
    switch_time BIGINT,
    service_status INT,
    odd_status INT,
    has_son INT,
    none_enter_flag INT,
    total_price VARCHAR(32),
    paid_price VARCHAR(32),
    discount_price VARCHAR(32),
    balance_price DECIMAL(12, 2),
    refund_price DECIMAL(12, 2),
    enter_channel_id VARCHAR(64),
    exit_channel_id VARCHAR(64),
    oper_account VARCHAR(64),
    trade_no VARCHAR(64),
    create_time DATETIME,
    PRIMARY KEY (id)
);
