/*
 * Holds resource metadata that Gson fills from the annotated JSON keys, and copies its six fields
 * through a Parcel. It implements Parcelable directly, so no superclass state precedes its fields.
 * writeToParcel and the Parcel constructor must keep the same sequence: string, int, string,
 * string, int, int.
 */
package gr.sysatix.airtime.net.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class ResourcesResponse implements Parcelable{
    @SerializedName("resourceUrl")
    public String resourceUrl;
    @SerializedName("update")
    public int update;
    @SerializedName("version")
    public String version;
    @SerializedName("hash")
    public String hash;
    /**
     * The JSON key is the lowercase "appversion"; Gson uses the annotation, not the field name, to
     * find the match.
     */
    @SerializedName("appversion")
    public int appVersion;
    @SerializedName("log")
    public int log;

    public ResourcesResponse() {

    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.resourceUrl);
        dest.writeInt(this.update);
        dest.writeString(this.version);
        dest.writeString(this.hash);
        dest.writeInt(this.appVersion);
        dest.writeInt(this.log);


    }

    protected ResourcesResponse(Parcel in) {
        this.resourceUrl = in.readString();
        this.update = in.readInt();
        this.version = in.readString();
        this.hash = in.readString();
        this.appVersion = in.readInt();
        this.log = in.readInt();
    }

    public static final Creator<ResourcesResponse> CREATOR = new Creator<ResourcesResponse>() {
        @Override
        public ResourcesResponse createFromParcel(Parcel source) {
            return new ResourcesResponse(source);
        }

        @Override
        public ResourcesResponse[] newArray(int size) {
            return new ResourcesResponse[size];
        }
    };
}
