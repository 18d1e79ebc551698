/*
 * Serializable shipping address whose toString is its one-line display form.
 */
package cn.valsania.android.pet.model;

import java.io.Serializable;

/**
 * Shipping address of a member.
 */
public class Address implements Serializable {
    private Long id;
    private String username;
    private String phone;
    private String address;
    /**
     * The member's default address.
     */
    private boolean isdef;

    /**
     * Display text: receiver, phone and address.
     */
    @Override
    public String toString() {
        // The parts are joined by single spaces and a null part prints as "null", e.g. A, 123 and
        // X give "A 123 X".
        return username + " " + phone + " " + address;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    /**
     * The accessors keep the field name, hence isIsdef and setIsdef.
     */
    public boolean isIsdef() {
        return isdef;
    }

    public void setIsdef(boolean isdef) {
        this.isdef = isdef;
    }
}
