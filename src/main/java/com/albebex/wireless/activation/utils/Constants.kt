/*
 * Holds the shared preference keys, config node and attribute names, action strings, API key names
 * and paths, and request codes used across the app. All entries are compile-time constants except
 * isFromSettingUp, the one mutable top-level flag. Several constants have names that differ from
 * their values, so any code matching on a string must use the value.
 */
package com.albebex.wireless.activation.utils

const val PREFERENCES_KEY_TOGGLE_LOG = "debug_log"
const val PREFERENCES_KEY_IS_DEBUG = "is_debug"
/**
 * Same value as DEFAULT_PREFERENCE_VALUE, so a comparison against either constant behaves the
 * same.
 */
const val PREFERENCES_STRING_DEFAULT_VALUE = "DEFAULT"
const val PREFERENCES_KEY_X_REF_ID = "key_x_ref_id"

const val SHARED_PREF_PERMISSION = "backgroundPreference"
const val SHARED_PREF_PERMISSION_VALUE = "backgroundPreferenceFirstTime"

const val MMA_CONFIG_KEY = "mma_config_key"

/**
 * This includes the leading dot, so it is appended to a bare name without adding one.
 */
const val FILE_EXTENSION_XML = ".xml"

// MMA Config constants
const val MMA_CONFIG_LIST_NODE = "mma_config_list"
const val MMA_CONFIG_NODE = "mma_config"
/**
 * The SIM prefix ends with an underscore while the no-SIM name does not, and the no-SIM name
 * equals MMA_CONFIG_NODE, so a prefix check for "mma_config" alone also matches names carrying the
 * underscore.
 */
const val MMA_CONFIG_NAME_PREFIX = "mma_config_"
const val MMA_CONFIG_NAME_PREFIX_NO_SIM = "mma_config"
const val DEFAULT_DELAY_INITIALIZATION = 2000L
const val ATTRIBUTE_GID1 = "gid1"
const val ATTRIBUTE_PLMN = "plmn"
const val ATTRIBUTE_NAME = "name"
const val ATTRIBUTE_NAMESPACE_EMPTY = ""
const val ATTRIBUTE_VERSION = "version"
const val ATTRIBUTE_MANUAL_TEST_ENABLED = "manual_test_enabled"
const val ATTRIBUTE_DRANENOR_MANUAL_TEST = "dranenor_manual_test"
const val ATTRIBUTE_POCKETGEEK_SDK = "pocketgeek_sdk"
const val ATTRIBUTE_ALERTS = "alerts"
const val ATTRIBUTE_VOLCANO_SDK = "volcano_sdk"
const val ATTRIBUTE_PRIVACY_POLICY = "privacy_policy"
const val ATTRIBUTE_TERMS_CONDITIONS = "terms_conditions"
const val ATTRIBUTE_HEARTBEAT = "heartbeat"
const val ATTRIBUTE_HEARTBEAT_INTERVAL = "interval"
const val ATTRIBUTE_BACKGROUND_SCAN_CONFIG = "background_scan_config"
const val ATTRIBUTE_BACKGROUND_SPEEDTEST_CONFIG = "background_speedtest_config"
const val ATTRIBUTE_UPLOAD_INTERVAL = "upload_interval"
const val ATTRIBUTE_KAFKA_STATE = "kafka_state"
const val ATTRIBUTE_KAFKA_UPLOAD = "kafka_upload"
const val ATTRIBUTE_BACKGROUND_MONITORING = "background_monitoring"
const val ATTRIBUTE_SPEEDTEST_INTERVAL = "speedtest_interval"
const val ATTRIBUTE_SCAN_INTERVAL = "scan_interval"
const val ATTRIBUTE_UPLOAD_WIFI_ONLY = "upload_wifi_only"
const val ATTRIBUTE_DOM_ROAM = "domestic_roam"
const val ATTRIBUTE_INT_ROAM = "international_roam"
const val ATTRIBUTE_MANUAL_TEST_CONFIG = "manual_test_config"
const val ATTRIBUTE_METRICS_COLLECTION = "metrics_collection"
const val ATTRIBUTE_DRANENOR_SDK = "dranenor_sdk"
const val ATTRIBUTE_SDK_ENABLED = "sdk_enabled"
/**
 * The value carries an _sdk suffix that the name lacks.
 */
const val ATTRIBUTE_DISH_ROADRUNNER = "dish_roadrunner_sdk"
const val ATTRIBUTE_DR_SCAN_ENABLED = "dr_scan_enabled"
const val ATTRIBUTE_DR_WIFI_SCAN_ENABLED = "dr_wifi_scan_enabled"
const val ATTRIBUTE_DR_CALL_EVENT_ENABLED = "dr_call_event_enabled"
const val ATTRIBUTE_BGSCAN_DOM_ROAM = "bgscan_domestic_roam"
const val ATTRIBUTE_BGSCAN_INT_ROAM = "bgscan_international_roam"
/**
 * Both roaming keys for the speed test start with speedtest_, not with the bgspeedtest of their
 * names.
 */
const val ATTRIBUTE_BGSPEEDTEST_DOM_ROAM = "speedtest_domestic_roam"
const val ATTRIBUTE_BGSPEEDTEST_INT_ROAM = "speedtest_international_roam"
const val ATTRIBUTE_BGSCAN_INTERVAL = "bgscan_interval"
const val ATTRIBUTE_VALUE = "value"
const val ATTRIBUTE_INT = "int"
const val ATTRIBUTE_BOOLEAN = "boolean"
const val ATTRIBUTE_STRING = "string"
const val ATTRIBUTE_YES = "yes"

const val DEFAULT_VERSION = "1.0"
const val DEFAULT_PRIVACY_POLICY = "https://help.boostmobile.com/docs/privacy-policy"
const val DEFAULT_TERMS_AND_CONDITIONS = "https://help.boostmobile.com/docs/network-companion-app-terms-conditions"

const val COUNTRY_US = "US"
const val INFIX = "+"

/**
 * This is the only mutable value here, shared by every reader in the process; it is not persisted,
 * so it is false again after each process start.
 */
var isFromSettingUp = false

/**
 * Both flags are const false, so any branch on them is fixed when the code is compiled, and
 * turning one on needs a rebuild.
 */
const val isEnableChangeColor = false
const val isEnableChangeLogo = false

// Action
const val ACTION_RUN_BG_SPEED_TEST = "run_bg_speed_test"
const val ACTION_RUN_BG_SCAN_TEST = "run_bg_scan_test"
const val ACTION_RUN_ADHOC_SPEED_TEST = "run_adhoc_speed_test"
const val ACTION_INIT_DRANENOR_SDK = "init_dranenor_sdk"
/**
 * Name and value differ ("clear_dranenor_tasks"). Anything matching on the string must use the value.
 */
const val ACTION_CLEAR_ALL_TASKS = "clear_dranenor_tasks"
const val ACTION_TERMINATE_DRANENOR_SDK = "terminate_dranenor_sdk"
const val ACTION_INIT_MANUAL_SPEED_TEST = "init_manual_speed_test"

/**
 * Unlike the short action values above, this one is fully qualified, and any code matching it must
 * use the exact string.
 */
const val ACTION_SPEED_TEST_RESULT_DATA = "dish.wireless.activation.action.ACTION_SPEED_TEST_RESULT_DATA"
const val EXTRA_SPEED_TEST_RESULT = "extra_speed_test_result"
const val EXTRA_SPEED_TEST_PACKAGE_SENDER = "extra_speed_test_package_sender"
const val EXTRA_SPEED_TEST_BROADCAST_SENDER = "extra_speed_test_broadcast_sender"

// DR
const val API_CLIENT_ID = "API_CLIENT_ID"
const val API_PASSWORD = "API_PASSWORD"
const val API_USERNAME = "API_USERNAME"
const val API_CLIENT_SECRET = "API_CLIENT_SECRET"
const val API_BASE_URL = "API_BASE_URL"
/**
 * grant_type and client_credentials are the OAuth 2.0 parameter name and value for the
 * client-credentials grant, matching the oauth2 token path below.
 */
const val API_CLIENT_CREDENTIALS = "client_credentials"
const val API_GRANT_TYPE = "grant_type"
/**
 * These name the two credential sets in the settings file, and CredentialsManager picks one of
 * them.
 */
const val API_DEBUG = "debug"
const val API_RELEASE = "release"

/**
 * These are relative paths without a leading slash, to be joined to a base URL.
 */
const val URL_PATH_TOKEN = "generic/platform/v1/oauth2/token"
const val URL_DEVICE_REFERENCE = "wireless/wholesale/mma/app/v1/deviceReference"
const val URL_DEVICE_CONFIG = "wireless/wholesale/mma/internal/v1/testConfig"

const val HEADER_AUTHORIZATION = "Authorization"

// SUW INTENT ACTION
const val SUW_TO_NC_ACTION = "com.albebex.intent.action.SW_START_NC"

// SUW REQUEST CODE
const val SUW_TO_NC_REQUEST_CODE = 1
/**
 * The request codes 1, 2 and 3 are distinct so a result callback can tell which launch returned; a
 * new code needs an unused value.
 */
const val SPLASH_TO_MAIN_REQUEST_CODE = 2
const val SPLASH_TO_PERMISSION_REQUEST_CODE = 3

// CHARSET TYPE
const val CHARSET_UTF_8 = "UTF-8"
/**
 * Same value as CHARSET_UTF_8.
 */
const val INPUT_ENCODING = "UTF-8"

const val EVENT_SP = "event_sp"
const val DEFAULT_PREFERENCE_VALUE = "DEFAULT"
