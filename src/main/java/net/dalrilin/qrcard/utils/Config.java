/*
 * Gathers constants shared across the app: the service base URL and its endpoint paths, package
 * and activity names of an external app, stored-settings names, and the JSON keys used to read
 * service responses.
 */
package net.dalrilin.qrcard.utils;

public class Config {

    /**
     * The endpoint paths below have no leading slash, so they resolve under /api/ when joined to a
     * base URL that ends in "/" like this one. RetrofitInterface uses the URL_* names as
     * annotation values, which only works while they remain compile-time constants.
     */
    public static final String URL_MAIN_WEB = "https://service.example/api/";

    public static final String URL_LOGIN = "login.asp";
    public static final String URL_REGISTER = "register.asp";
    public static final String URL_INFO_SHOW = "info_show.asp";
    public static final String URL_INFO_UPDATE = "info_update.asp";
    public static final String URL_CONTACTS = "contacts.asp";
    public static final String URL_CONTACTS_ADD = "contacts_add.asp";
    public static final String URL_ADVERT = "advert.asp";
    /**
     * URL_MAP is an absolute address, not a path under URL_MAIN_WEB, and RetrofitInterface does
     * not use it as an endpoint.
     */
    public static final String URL_MAP = "https://www.google.com/maps/dir//";
    public static final String URL_REMOVE_USER = "info_remove_user.asp";

    /**
     * A package name followed by two activity class names inside that same package.
     */
    public static final String SKYPE_PATH_GENERAL = "com.skype.raider";
    public static final String SKYPE_PATH_OLD = "com.skype.raider.contactsync.ContactSkypeOutCallStartActivity";
    public static final String SKYPE_PATH_NEW = "com.skype.raider.Main";

    public static final String TAG = "myLogs";
    /**
     * These strings name stored settings and their keys, so changing any one of them makes data
     * saved under the old string unreachable through the new one.
     */
    public static final String APP_PREFERENCES = "my_settings";
    public static final String APP_PREFERENCES_ID = "saved_id";
    public static final String APP_PREFERENCES_NAME = "saved_name";
    public static final String APP_PREFERENCES_CONTACTS = "contact_list";
    public static final String APP_PREFERENCES_CATEGORY = "saved_category";
    public static final String APP_PREFERENCES_INFO = "user_info";
    /**
     * TAG_JSON_ARRAY is the wrapper array that NetworkUtils.getArrayField reads.
     */
    public static final String TAG_ERROR = "error";
    public static final String TAG_JSON_ARRAY = "result";
    public static final String TAG_NO = "no";
    public static final String TAG_YES = "yes";
    public static final String TAG_ID = "id";
    public static final String TAG_NAME = "name";
    public static final String TAG_CATEGORY = "category";
    public static final String TAG_SUBCATEGORY = "subcategory";
    public static final String TAG_USER_NAME = "user_name";
    public static final String TAG_PASS = "pass";
    public static final String TAG_PHONE = "phone";
    public static final String TAG_PHONE_STATE = "phone_state";
    public static final String TAG_ADDRESS = "address";
    public static final String TAG_GEO = "geo";
    public static final String TAG_MAIL = "mail";
    public static final String TAG_SKYPE = "skype";
    public static final String TAG_WHATSAPP = "whatsapp";
    public static final String TAG_COMPANY = "company";
    public static final String TAG_POSITION = "position";
    public static final String TAG_TAX = "tax";
    public static final String TAG_TAX_OFFICE = "tax_office";
    public static final String TAG_SHARE = "share";
    public static final String TAG_PASSIVE_DATE = "pass_date";
    public static final String TAG_PASSIVE_CONT = "pass_cont";
    public static final String TAG_PASSIVE_PHONE = "pass_phone";
    public static final String TAG_IBAN = "iban";
    public static final String TAG_INVOICE = "invoice";
    public static final String TAG_WEB = "web";
    public static final String TAG_FB = "fb";
    public static final String TAG_INST = "inst";
    public static final String TAG_TWIT = "twit";
    public static final String TAG_USER_CODE = "code";
    public static final String TAG_YELLOW = "yellow";
    public static final String TAG_BG = "bg";
    public static final String TAG_REF = "reference";
    /**
     * TAG_TYPE and TAG_CONTACT equal the query parameter names RetrofitInterface sends for the
     * update type and for the contact being added.
     */
    public static final String TAG_TYPE = "type";
    public static final String TAG_CONTACT = "contact";
}
