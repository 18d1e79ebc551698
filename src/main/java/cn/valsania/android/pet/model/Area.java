/*
 * Serializable area record combining an administrative hierarchy of province, city, county and
 * town codes and names with an ad code, coordinates and a free-form address. getAddress and
 * setAddress both strip "中国" from the address. getFullName builds and caches a
 * province+city+county label, while getCityName builds province+city afresh on each call. equals
 * and hashCode rest on the id and the four codes only.
 */
package cn.valsania.android.pet.model;

import android.text.TextUtils;

import com.baidu.mapapi.model.LatLng;

import java.io.Serializable;
import java.util.Objects;

public class Area implements Serializable {
    private Long id;

    private String adCode;

    private double lng;
    private double lat;

    private String fullName;

    private String codeProv;

    private String nameProv;

    private String codeCity;

    private String nameCity;

    private String codeCoun;

    private String nameCoun;

    private String codeTown;

    private String nameTown;
    /**
     * setAddress stores this with "中国" removed, and getAddress strips it again in case the field
     * was filled some other way.
     */
    private String address;

    public String getAddress() {
        simpleAddress();
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
        simpleAddress();
    }

    private void simpleAddress() {
        if (address != null) {
            // Removes every occurrence, not just a leading one: "中国北京市" becomes "北京市".
            address = address.replace("中国", "");
        }
    }

    public String getFullName() {
        // Built once and cached, only when province and city are both non-empty; a null county
        // name adds nothing.
        if (fullName == null) {
            if (!TextUtils.isEmpty(nameProv) && !TextUtils.isEmpty(nameCity)) {
                fullName = new StringBuffer(nameProv).append(nameCity).append(nameCoun == null ? "" : nameCoun).toString();
            } else {
                // The empty string is cached too, so names set later do not rebuild the label;
                // only setFullName(null) allows a rebuild.
                fullName = "";
            }
        }
        // Runs on every call, including on a value given through setFullName, and writes the
        // stripped result back to the field.
        fullName = fullName.replace("中国", "");

        return fullName;
    }

    public String getCityName() {
        // Not cached, unlike getFullName. It returns "" when either name is null or empty, and
        // leaves out the county.
        if (!TextUtils.isEmpty(nameProv) && !TextUtils.isEmpty(nameCity)) {
            return new StringBuffer(nameProv).append(nameCity).toString();
        }
        return "";
    }

    public void setFullName(String fullName) {
        this.fullName = fullName;
    }

    public LatLng getLatLng() {
        // Builds a new LatLng on each call, latitude first, from the stored doubles, which are 0.0
        // if never set.
        return new LatLng(getLat(), getLng());
    }

    public String getAdCode() {
        return adCode;
    }

    public void setAdCode(String adCode) {
        this.adCode = adCode;
    }

    public double getLng() {
        return lng;
    }

    public void setLng(double lng) {
        this.lng = lng;
    }

    public double getLat() {
        return lat;
    }

    public void setLat(double lat) {
        this.lat = lat;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getCodeProv() {
        return codeProv;
    }

    public void setCodeProv(String codeProv) {
        this.codeProv = codeProv;
    }

    public String getNameProv() {
        return nameProv;
    }

    public void setNameProv(String nameProv) {
        this.nameProv = nameProv;
    }

    public String getCodeCity() {
        return codeCity;
    }

    public void setCodeCity(String codeCity) {
        this.codeCity = codeCity;
    }

    public String getNameCity() {
        return nameCity;
    }

    public void setNameCity(String nameCity) {
        this.nameCity = nameCity;
    }

    public String getCodeCoun() {
        return codeCoun;
    }

    public void setCodeCoun(String codeCoun) {
        this.codeCoun = codeCoun;
    }

    public String getNameCoun() {
        return nameCoun;
    }

    public void setNameCoun(String nameCoun) {
        this.nameCoun = nameCoun;
    }

    public String getCodeTown() {
        return codeTown;
    }

    public void setCodeTown(String codeTown) {
        this.codeTown = codeTown;
    }

    public String getNameTown() {
        return nameTown;
    }

    public void setNameTown(String nameTown) {
        this.nameTown = nameTown;
    }

    /**
     * Equality covers id and the four area codes, not names or coordinates, and matches hashCode;
     * a null code equals only a null code.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        Area area = (Area) o;
        return Objects.equals(id, area.id) &&
                Objects.equals(codeProv, area.codeProv) &&
                Objects.equals(codeCity, area.codeCity) &&
                Objects.equals(codeCoun, area.codeCoun) &&
                Objects.equals(codeTown, area.codeTown);
    }

    @Override
    public int hashCode() {
        return Objects.hash(id, codeProv, codeCity, codeCoun, codeTown);
    }
}
