/*
 * Promo is a Realm-storable promo record holding an id and an image string, which Gson fills from
 * the JSON keys "id" and "image". Instances come from the two-argument constructor, from the
 * builder (which collects both values and then calls that constructor), or from the no-argument
 * constructor. Equality, hashing and toString all read the values through getPromoId and
 * getImageBase64, which in turn call the realmGet$ accessors. No state is shared between
 * instances.
 */
package airtime.model;

import io.realm.RealmObject;
import io.realm.internal.RealmObjectProxy;
import io.realm.airtime_model_PromoRealmProxyInterface;

/**
 * Pojo that holds the id and image of a promo.
 */
public class Promo extends RealmObject implements airtime_model_PromoRealmProxyInterface {

    /**
     * Gson maps the JSON key "id" straight onto this field.
     */
    @com.google.gson.annotations.SerializedName("id")
    public String id;
    /**
     * The JSON key is "image", not "imageBase64", so Gson fills this field from "image" and writes
     * it back under that name.
     */
    @com.google.gson.annotations.SerializedName("image")
    public String imageBase64;

    /**
     * The context injection runs only when the instance is a Realm proxy subclass; a plain new
     * Promo skips it and just stores the two values.
     */
    public Promo(String id, String imageBase64) {
        if (this instanceof RealmObjectProxy) {
            ((RealmObjectProxy) this).realm$injectObjectContext();
        }
        setId(id);
        setImage(imageBase64);
    }

    /**
     * Each call returns a fresh builder whose id and image start as null until set.
     */
    public static PromoBuilder builder() {
        return new PromoBuilder();
    }


    public void setId(String id) {
        this.id = id;
    }

    public void setImage(String image) {
        this.imageBase64 = image;
    }

    /**
     * Two promos are equal only when both id and image match, read through the realmGet$ accessors so that
     * realm subclasses compare their stored values.
     */
    @Override
    public boolean equals(final Object o) {
        if (o == this) return true;
        if (!(o instanceof Promo)) return false;
        final Promo other = (Promo) o;
        // Lets a subclass that overrides canEqual refuse equality, so a.equals(b) and b.equals(a)
        // stay in agreement.
        if (!other.canEqual(this)) return false;
        final Object this$promoId = this.getPromoId();
        final Object other$promoId = other.getPromoId();
        // Two null ids count as equal; a null id never equals a non-null one.
        if (this$promoId == null ? other$promoId != null : !this$promoId.equals(other$promoId)) return false;
        final Object this$imageBase64 = this.getImageBase64();
        final Object other$imageBase64 = other.getImageBase64();
        if (this$imageBase64 == null ? other$imageBase64 != null : !this$imageBase64.equals(other$imageBase64))
            return false;
        return true;
    }

    @Override
    public int hashCode() {
        // Null fields hash as 43. For example, with both fields null the result is (1*59+43)*59+43
        // = 6061, which keeps the hash consistent with equals.
        final int PRIME = 59;
        int result = 1;
        final Object $promoId = this.getPromoId();
        result = result * PRIME + ($promoId == null ? 43 : $promoId.hashCode());
        final Object $imageBase64 = this.getImageBase64();
        result = result * PRIME + ($imageBase64 == null ? 43 : $imageBase64.hashCode());
        return result;
    }

    /**
     * Override this together with equals in a subclass that adds fields.
     */
    protected boolean canEqual(final Object other) {
        return other instanceof Promo;
    }

    public String getPromoId() {
        return realmGet$id();
    }

    public String getImageBase64() {
        return realmGet$imageBase64();
    }

    @Override
    public String toString() {
        // The label reads "PromoRO", not the class name, so log searches should use that text.
        return "PromoRO(id=" + this.getPromoId() + ", imageBase64=" + this.getImageBase64() + ")";
    }

    public static class PromoBuilder {
        private String id;
        private String imageBase64;

        /**
         * The constructor is package-private, so code outside this package must go through
         * Promo.builder().
         */
        PromoBuilder() {
        }

        public PromoBuilder id(final String id) {
            this.id = id;
            return this;
        }

        public PromoBuilder imageBase64(final String imageBase64) {
            this.imageBase64 = imageBase64;
            return this;
        }

        /**
         * Null fields stay null; build performs no validation.
         */
        public Promo build() {
            return new Promo(this.id, this.imageBase64);
        }

        @Override
        public String toString() {
            return "PromoRO.PromoROBuilder(id=" + this.id + ", imageBase64=" + this.imageBase64 + ")";
        }
    }

    /**
     * A public no-argument constructor, which Realm needs in order to create instances.
     */
    public Promo() {
        if (this instanceof RealmObjectProxy) {
            ((RealmObjectProxy) this).realm$injectObjectContext();
        }
    }

    @Override
    public String realmGet$id() {
        return this.id;
    }

    @Override
    public String realmGet$imageBase64() {
        return this.imageBase64;
    }

}
