-- Tables of the park service, created on start when absent.
SET NAMES utf8mb4;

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
