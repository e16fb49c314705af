-- Tables of the park service, created on start when absent.
SET NAMES utf8mb4;

-- park
CREATE TABLE IF NOT EXISTS park (
  id BIGINT AUTO_INCREMENT PRIMARY KEY,
  park_code VARCHAR(32),
  park_name VARCHAR(128),
  is_interior INT,
  nest_type INT,
  `key` VARCHAR(64),
  institution_id BIGINT
);

-- park_config
CREATE TABLE IF NOT EXISTS park_config (
  id BIGINT AUTO_INCREMENT PRIMARY KEY,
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
  exitpay_type INT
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
