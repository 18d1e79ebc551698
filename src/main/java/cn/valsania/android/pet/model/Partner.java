/*
 * Holds only an id and an approval status string for a member's partner application.
 */
package cn.valsania.android.pet.model;

/**
 * Partner application of a member.
 */
public class Partner {
    private Long id;
    /**
     * An ApproveStatus name.
     */
    private String status;

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }
}
