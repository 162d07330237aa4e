/*
 * Holds a user's record as strings only: identity, contact details, credentials and tokens,
 * location, approval and status flags, language and timestamps. Every value is stored exactly as
 * given, with no parsing, trimming or checks. A null that is set comes back as null.
 */
package com.beldetec.bean;

/**
 * The signed-in user as the server and the session know it.
 */
public class UserInfo {

    String userId;
    String user_role;
    String name;
    String last_name;
    String phone_number;
    String email;
    String address;
    /**
     * The credential and token fields are independent strings. Setting password does not fill
     * password_hash, and no other pair is linked, so each must be set on its own where needed.
     */
    String auth_key;
    String password;
    String password_hash;
    String password_reset_token;
    String access_token;
    String temp_password;
    String image;
    /**
     * admin_approved and status are raw text flags. This class gives their values no meaning, so
     * any comparison happens wherever they are read, and a missing value reads as null.
     */
    String admin_approved;
    String login_code;
    /**
     * latitude and longitude stay as text. A caller that needs coordinates must parse them, and a
     * null or blank value reaches that caller unchanged.
     */
    String latitude;
    String longitude;
    String status;
    String screen_state;
    /**
     * language is the user's stored value here. It is kept apart from the app's saved language
     * preference, and nothing in this class keeps the two in step.
     */
    String language;
    /**
     * created_at and updated_at are timestamps kept as received text, so ordering or comparing
     * them needs parsing first.
     */
    String created_at;
    String updated_at;
    /**
     * customer_id has a setter, spelled setcustomer_id, and no getter. Outside the package the
     * value is written but never read back through this class.
     */
    String customer_id;

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getUser_role() {
        return user_role;
    }

    public void setUser_role(String user_role) {
        this.user_role = user_role;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getLast_name() {
        return last_name;
    }

    public void setLast_name(String last_name) {
        this.last_name = last_name;
    }

    public String getPhone_number() {
        return phone_number;
    }

    public void setPhone_number(String phone_number) {
        this.phone_number = phone_number;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getAuth_key() {
        return auth_key;
    }

    public void setAuth_key(String auth_key) {
        this.auth_key = auth_key;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getPassword_hash() {
        return password_hash;
    }

    public void setPassword_hash(String password_hash) {
        this.password_hash = password_hash;
    }

    public String getPassword_reset_token() {
        return password_reset_token;
    }

    public void setPassword_reset_token(String password_reset_token) {
        this.password_reset_token = password_reset_token;
    }

    public String getAccess_token() {
        return access_token;
    }

    public void setAccess_token(String access_token) {
        this.access_token = access_token;
    }

    public String getTemp_password() {
        return temp_password;
    }

    public void setTemp_password(String temp_password) {
        this.temp_password = temp_password;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public String getAdmin_approved() {
        return admin_approved;
    }

    public void setAdmin_approved(String admin_approved) {
        this.admin_approved = admin_approved;
    }

    public String getLogin_code() {
        return login_code;
    }

    public void setLogin_code(String login_code) {
        this.login_code = login_code;
    }

    public String getLatitude() {
        return latitude;
    }

    public void setLatitude(String latitude) {
        this.latitude = latitude;
    }

    public String getLongitude() {
        return longitude;
    }

    public void setLongitude(String longitude) {
        this.longitude = longitude;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getScreen_state() {
        return screen_state;
    }

    public void setScreen_state(String screen_state) {
        this.screen_state = screen_state;
    }

    public String getLanguage() {
        return language;
    }

    public void setLanguage(String language) {
        this.language = language;
    }

    public String getCreated_at() {
        return created_at;
    }

    public void setCreated_at(String created_at) {
        this.created_at = created_at;
    }

    public String getUpdated_at() {
        return updated_at;
    }

    public void setUpdated_at(String updated_at) {
        this.updated_at = updated_at;
    }

    public void setcustomer_id(String customer_id) {
        this.customer_id = customer_id;
    }
}
