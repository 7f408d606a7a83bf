/*
 * Carries one user record decoded by Gson from the service's JSON. Each @SerializedName gives the
 * wire key, so a field name can differ from its key. A key the response lacks leaves its field at
 * the default: null for strings and 0 for user_id. The same keys appear as Config.TAG_* constants,
 * so a renamed key has to change in both places. UsersResult holds a list of these records, and
 * the setters let a caller fill one by hand.
 */
package net.dalrilin.qrcard.pojo;

import com.google.gson.annotations.SerializedName;

public class UsersPojo {

    /**
     * Decoded as an int, so a missing key leaves 0, and a value Gson cannot read as a number makes
     * the whole decode fail.
     */
    @SerializedName("id")
    private int user_id;
    /**
     * Every field except user_id is a String, so JSON numbers and booleans arrive here as text and
     * any parsing is left to the caller.
     */
    @SerializedName("bg")
    private String user_bg;
    /**
     * The wire key "name" lands in user_name, while the key "user_name" goes to user_user_name
     * further down; these are two separate values that are easy to swap by mistake.
     */
    @SerializedName("name")
    private String user_name;
    @SerializedName("category")
    private String user_category;
    @SerializedName("subcategory")
    private String user_subcategory;
    @SerializedName("user_name")
    private String user_user_name;
    /**
     * The key "pass" fills only user_pass; "pass_date", "pass_cont" and "pass_phone" below fill
     * separate user_passive_* fields despite the shared prefix.
     */
    @SerializedName("pass")
    private String user_pass;
    @SerializedName("phone")
    private String user_phone;
    @SerializedName("phone_state")
    private String user_phone_state;
    @SerializedName("address")
    private String user_address;
    @SerializedName("geo")
    private String user_geo;
    @SerializedName("mail")
    private String user_mail;
    @SerializedName("skype")
    private String user_skype;
    @SerializedName("whatsapp")
    private String user_whatsapp;
    @SerializedName("company")
    private String user_company;
    @SerializedName("position")
    private String user_position;
    @SerializedName("tax")
    private String user_tax;
    @SerializedName("tax_office")
    private String user_tax_office;
    @SerializedName("share")
    private String user_share;
    /**
     * The "pass_" prefix on the wire becomes "passive" in the field names;
     * Config.TAG_PASSIVE_DATE, TAG_PASSIVE_CONT and TAG_PASSIVE_PHONE spell the same keys.
     */
    @SerializedName("pass_date")
    private String user_passive_date;
    @SerializedName("pass_cont")
    private String user_passive_cont;
    @SerializedName("pass_phone")
    private String user_passive_phone;
    @SerializedName("iban")
    private String user_iban;
    @SerializedName("invoice")
    private String user_invoice;
    @SerializedName("web")
    private String user_web;
    @SerializedName("fb")
    private String user_fb;
    @SerializedName("inst")
    private String user_inst;
    @SerializedName("twit")
    private String user_twit;
    /**
     * The key "code" fills user_code and matches Config.TAG_USER_CODE, not a constant named after
     * the field.
     */
    @SerializedName("code")
    private String user_code;
    @SerializedName("yellow")
    private String user_yellow;
    /**
     * The keys "one", "two" and "three" fill ref_one to ref_three; unlike the other fields, they
     * have no user_ prefix and no Config.TAG_* counterpart.
     */
    @SerializedName("one")
    private String ref_one;
    @SerializedName("two")
    private String ref_two;
    @SerializedName("three")
    private String ref_three;

    /**
     * Setters only assign and check nothing, so null or blank values are stored as given; Gson
     * writes the fields directly and does not go through these.
     */
    public void setUser_id(int user_id) {
        this.user_id = user_id;
    }

    public void setUser_bg(String user_bg) {
        this.user_bg = user_bg;
    }

    public void setUser_name(String user_name) {
        this.user_name = user_name;
    }

    public void setUser_category(String user_category) {
        this.user_category = user_category;
    }

    public void setUser_subcategory(String user_subcategory) {
        this.user_subcategory = user_subcategory;
    }

    public void setUser_user_name(String user_user_name) {
        this.user_user_name = user_user_name;
    }

    public void setUser_pass(String user_pass) {
        this.user_pass = user_pass;
    }

    public void setUser_phone(String user_phone) {
        this.user_phone = user_phone;
    }

    public void setUser_phone_state(String user_phone_state) {
        this.user_phone_state = user_phone_state;
    }

    public void setUser_address(String user_address) {
        this.user_address = user_address;
    }

    public void setUser_geo(String user_geo) {
        this.user_geo = user_geo;
    }

    public void setUser_mail(String user_mail) {
        this.user_mail = user_mail;
    }

    public void setUser_skype(String user_skype) {
        this.user_skype = user_skype;
    }

    public void setUser_whatsapp(String user_whatsapp) {
        this.user_whatsapp = user_whatsapp;
    }

    public void setUser_company(String user_company) {
        this.user_company = user_company;
    }

    public void setUser_position(String user_position) {
        this.user_position = user_position;
    }

    public void setUser_tax(String user_tax) {
        this.user_tax = user_tax;
    }

    public void setUser_tax_office(String user_tax_office) {
        this.user_tax_office = user_tax_office;
    }

    public void setUser_share(String user_share) {
        this.user_share = user_share;
    }

    public void setUser_passive_date(String user_passive_date) {
        this.user_passive_date = user_passive_date;
    }

    public void setUser_passive_cont(String user_passive_cont) {
        this.user_passive_cont = user_passive_cont;
    }

    public void setUser_passive_phone(String user_passive_phone) {
        this.user_passive_phone = user_passive_phone;
    }

    public void setUser_iban(String user_iban) {
        this.user_iban = user_iban;
    }

    public void setUser_invoice(String user_invoice) {
        this.user_invoice = user_invoice;
    }

    public void setUser_web(String user_web) {
        this.user_web = user_web;
    }

    public void setUser_fb(String user_fb) {
        this.user_fb = user_fb;
    }

    public void setUser_inst(String user_inst) {
        this.user_inst = user_inst;
    }

    public void setUser_twit(String user_twit) {
        this.user_twit = user_twit;
    }

    public void setUser_code(String user_code) {
        this.user_code = user_code;
    }

    public void setUser_yellow(String user_yellow) {
        this.user_yellow = user_yellow;
    }

    public void setRef_one(String ref_one) {
        this.ref_one = ref_one;
    }

    public void setRef_two(String ref_two) {
        this.ref_two = ref_two;
    }

    public void setRef_three(String ref_three) {
        this.ref_three = ref_three;
    }

    /**
     * Getters return the stored value unchanged: null for any string the JSON omitted and 0 for a
     * missing id.
     */
    public int getUser_id() {
        return user_id;
    }

    public String getUser_bg() {
        return user_bg;
    }

    public String getUser_name() {
        return user_name;
    }

    public String getUser_category() {
        return user_category;
    }

    public String getUser_subcategory() {
        return user_subcategory;
    }

    public String getUser_user_name() {
        return user_user_name;
    }

    public String getUser_pass() {
        return user_pass;
    }

    public String getUser_phone() {
        return user_phone;
    }

    public String getUser_phone_state() {
        return user_phone_state;
    }

    public String getUser_address() {
        return user_address;
    }

    public String getUser_geo() {
        return user_geo;
    }

    public String getUser_mail() {
        return user_mail;
    }

    public String getUser_skype() {
        return user_skype;
    }

    public String getUser_whatsapp() {
        return user_whatsapp;
    }

    public String getUser_company() {
        return user_company;
    }

    public String getUser_position() {
        return user_position;
    }

    public String getUser_tax() {
        return user_tax;
    }

    public String getUser_tax_office() {
        return user_tax_office;
    }

    public String getUser_share() {
        return user_share;
    }

    public String getUser_passive_date() {
        return user_passive_date;
    }

    public String getUser_passive_cont() {
        return user_passive_cont;
    }

    public String getUser_passive_phone() {
        return user_passive_phone;
    }

    public String getUser_iban() {
        return user_iban;
    }

    public String getUser_invoice() {
        return user_invoice;
    }

    public String getUser_web() {
        return user_web;
    }

    public String getUser_fb() {
        return user_fb;
    }

    public String getUser_inst() {
        return user_inst;
    }

    public String getUser_twit() {
        return user_twit;
    }

    public String getUser_code() {
        return user_code;
    }

    public String getUser_yellow() {
        return user_yellow;
    }

    public String getRef_one() {
        return ref_one;
    }

    public String getRef_two() {
        return ref_two;
    }

    public String getRef_three() {
        return ref_three;
    }
}
