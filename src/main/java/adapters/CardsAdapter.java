package adapters;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.topup.CardsFragment;
import gr.sysatix.airtime.R;
import gr.sysatix.airtime.models.CardItem;

import java.util.List;

/**
 * Grid cells of CardsFragment: the card's image and title. A tap hands the card to the listener.
 */
public class CardsAdapter extends RecyclerView.Adapter<CardsAdapter.CardViewHolder> {

    private final List<CardItem> cards;
    /**
     * May be null once the fragment has detached; taps are then ignored.
     */
    private final CardsFragment.OnCardSelectedListener listener;

    public CardsAdapter(List<CardItem> cards, CardsFragment.OnCardSelectedListener listener) {
        this.cards = cards;
        this.listener = listener;
    }

    @Override
    public CardViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_card, parent, false);
        return new CardViewHolder(view);
    }

    @Override
    public void onBindViewHolder(CardViewHolder holder, int position) {
        final CardItem card = cards.get(position);
        holder.title.setText(card.title);

        // Bill categories carry a drawable; the others the stored image, Base64 text as the
        // catalog's logos are.
        if (card.imageRes != null) {
            holder.image.setImageResource(card.imageRes);
        } else {
            holder.image.setImageBitmap(decodeImage(card.image));
        }

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onCardSelected(card);
                }
            }
        });
    }

    /**
     * Null for a missing image, which leaves the cell without one.
     */
    private Bitmap decodeImage(String image) {
        if (TextUtils.isEmpty(image)) {
            return null;
        }
        byte[] decodedString = Base64.decode(image, Base64.DEFAULT);
        return BitmapFactory.decodeByteArray(decodedString, 0, decodedString.length);
    }

    @Override
    public int getItemCount() {
        return cards.size();
    }

    static class CardViewHolder extends RecyclerView.ViewHolder {
        final ImageView image;
        final TextView title;

        CardViewHolder(View itemView) {
            super(itemView);
            image = itemView.findViewById(R.id.card_image);
            title = itemView.findViewById(R.id.card_title);
        }
    }
}
