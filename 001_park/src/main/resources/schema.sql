-- Tables of the park service, created on start when absent.
SET NAMES utf8mb4;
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
-- ice_call_mobile_park
CREATE TABLE IF NOT EXISTS ice_call_mobile_park (
  id BIGINT AUTO_INCREMENT PRIMARY KEY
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
-- ice_park_guide
CREATE TABLE IF NOT EXISTS ice_park_guide (
  id BIGINT PRIMARY KEY,
  park_id BIGINT,
  step INT,
  step2 INT,
  step3 INT,
  step4 INT,
  step5 INT,
  step6 INT,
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
