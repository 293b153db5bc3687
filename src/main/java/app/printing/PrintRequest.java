/*
 * Carries a receipt bitmap and its JSON print properties across a Binder call, as the parcelable
 * argument of IPrintService.print. writeToParcel and the Parcel constructor must keep one field
 * order: the bitmap first, then the properties string.
 */
package app.printing;

import android.graphics.Bitmap;
import android.os.Parcel;
import android.os.Parcelable;

/**
 * A receipt bitmap for the payment terminal's printer, with the print properties as JSON
 * (burnValue, actionCode, cutPaperIfSupport).
 */
public class PrintRequest implements Parcelable {

    private final Bitmap bitmap;

    private final String printProperties;

    public PrintRequest(Bitmap bitmap, String printProperties) {
        this.bitmap = bitmap;
        this.printProperties = printProperties;
    }

    /**
     * Reads the fields in the order writeToParcel writes them; swapping either side would misread
     * the parcel.
     */
    protected PrintRequest(Parcel in) {
        bitmap = in.readParcelable(Bitmap.class.getClassLoader());
        printProperties = in.readString();
    }

    public Bitmap getBitmap() {
        return bitmap;
    }

    public String getPrintProperties() {
        return printProperties;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(bitmap, flags);
        dest.writeString(printProperties);
    }

    @Override
    public int describeContents() {
        // Zero declares no special contents, such as file descriptors, in the parcel.
        return 0;
    }

    /**
     * IPrintService.Stub calls this CREATOR to rebuild the request on the receiving side.
     */
    public static final Creator<PrintRequest> CREATOR = new Creator<PrintRequest>() {
        @Override
        public PrintRequest createFromParcel(Parcel in) {
            return new PrintRequest(in);
        }

        @Override
        public PrintRequest[] newArray(int size) {
            return new PrintRequest[size];
        }
    };
}
