/*
 * Gson parses the promo fetch answer into two lists: promos, each with an imageId and an active
 * flag, and images keyed by id. Gson fills each field from the key in its @SerializedName, so Java
 * fields can be renamed freely but changing a key string breaks parsing.
 */
package promo;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Answer of GET airtime/fetchPromo: the promos, each naming its image by id, and the images
 * (base64).
 */
public class PromoResponse {

    /**
     * When the answer has no promos key, this stays null rather than empty, because Gson leaves
     * absent fields at their Java default.
     */
    @SerializedName("promos")
    private List<Promo> promos;

    @SerializedName("images")
    private List<PromoImage> images;

    public List<Promo> getPromos() {
        return promos;
    }

    public List<PromoImage> getImages() {
        return images;
    }

    public static class Promo {

        @SerializedName("id")
        private String id;

        @SerializedName("imageId")
        private String imageId;

        /**
         * This stays false when the key is absent, so a promo sent without the flag reads as
         * inactive.
         */
        @SerializedName("active")
        private boolean active;

        public String getId() {
            return id;
        }

        public String getImageId() {
            return imageId;
        }

        public boolean isActive() {
            return active;
        }
    }

    public static class PromoImage {

        @SerializedName("id")
        private String id;

        @SerializedName("image")
        private String image;

        public String getId() {
            return id;
        }

        public String getImage() {
            return image;
        }
    }
}
