/*
 * Data holder for one order: its type and status as enum-name strings, the ordered product and its
 * quantity, two flags, and delivery company and number. Since type and status are strings,
 * comparisons must use the exact name() spelling of the enum constant, and an unknown value still
 * stores without error.
 */
package cn.valsania.android.pet.model;

/**
 * Order of a product or service.
 */
public class Order {
    private Long id;
    /**
     * An OrderType name.
     */
    private String type;
    /**
     * An OrderStatus name.
     */
    private String status;
    /**
     * Quantity of the product; it defaults to 0 when the response leaves it out.
     */
    private int productNum;
    private Product product;
    /**
     * The accessors isIsdelivery and setIsdelivery make the bean property name isdelivery, so the
     * flag round-trips only under that exact name.
     */
    private boolean isdelivery;
    /**
     * Same naming pattern as isdelivery: the accessors are isIsverify and setIsverify.
     */
    private boolean isverify;
    /**
     * The company and number stay null until the order is shipped and the server fills them in.
     */
    private String deliveryCorp;
    private String deliverySn;

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public int getProductNum() {
        return productNum;
    }

    public void setProductNum(int productNum) {
        this.productNum = productNum;
    }

    public Product getProduct() {
        return product;
    }

    public void setProduct(Product product) {
        this.product = product;
    }

    public boolean isIsdelivery() {
        return isdelivery;
    }

    public void setIsdelivery(boolean isdelivery) {
        this.isdelivery = isdelivery;
    }

    public boolean isIsverify() {
        return isverify;
    }

    public void setIsverify(boolean isverify) {
        this.isverify = isverify;
    }

    public String getDeliveryCorp() {
        return deliveryCorp;
    }

    public void setDeliveryCorp(String deliveryCorp) {
        this.deliveryCorp = deliveryCorp;
    }

    public String getDeliverySn() {
        return deliverySn;
    }

    public void setDeliverySn(String deliverySn) {
        this.deliverySn = deliverySn;
    }
}
