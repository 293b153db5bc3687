/*
 * Builds a grid of selectable cards from Realm data and hands taps to the host activity. Cards
 * come from one of two sources. The first is a product list passed in the arguments, giving one
 * card per product. When that list is absent or empty, the cards come from the Menu rows whose
 * page matches the type argument. onCreate reads the arguments before onCreateView builds the
 * cards, onAttach must already have set the listener that the adapter receives, and onDetach
 * clears it again.
 */
package app.topup;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import adapters.CardsAdapter;
import app.airtime.core.RealmHelper;
import gr.sysatix.airtime.R;
import gr.sysatix.airtime.models.CardItem;
import gr.sysatix.airtime.net.models.products.ImageItem;
import gr.sysatix.airtime.net.models.products.Menu;
import gr.sysatix.airtime.net.models.products.Product;
import io.realm.Realm;
import io.realm.RealmResults;

import java.util.ArrayList;
import java.util.List;

public class CardsFragment extends Fragment {

    /**
     * Must be implemented by the hosting activity; onAttach throws a RuntimeException otherwise.
     */
    public interface OnCardSelectedListener {
        void onCardSelected(CardItem card);
    }

    private static final String ARG_TYPE = "ARG_TYPE";
    private static final String ARG_PRODUCTS = "ARG_PRODUCTS";

    private int type;
    private List<Product> products;
    private OnCardSelectedListener listener;

    /**
     * Null and empty lists both count as no products, which sends onCreateView down the menu path.
     */
    private boolean hasProducts() {
        return products != null && products.size() > 0;
    }

    /**
     * Sets only the type, so products stays null in onCreate and the menu path is used.
     */
    public static CardsFragment newInstanceForType(int type) {
        CardsFragment fragment = new CardsFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_TYPE, type);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Sets only the products, so type falls back to -1; an empty list therefore reaches the menu
     * path with page "-1" and yields no cards.
     */
    public static CardsFragment newInstanceWithProducts(ArrayList<Product> products) {
        CardsFragment fragment = new CardsFragment();
        Bundle args = new Bundle();
        args.putParcelableArrayList(ARG_PRODUCTS, products);
        fragment.setArguments(args);
        return fragment;
    }

    public CardsFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_cards, container, false);
        Realm realm = RealmHelper.getRealm();
        List<CardItem> cards = new ArrayList<>();
        if (hasProducts()) {
            for (Product product : products) {
                // The product's image field is a key into ImageItem; a missing row still gives a
                // card, with a null URL.
                ImageItem image = realm.where(ImageItem.class).equalTo("key", product.realmGet$image()).findFirst();
                String url = null;
                if (image != null) {
                    url = image.realmGet$value();
                }
                cards.add(new CardItem(url, product.realmGet$name(), product));
            }
        } else {
            // The page column is a string, so the int type is converted before matching, e.g. 3
            // becomes "3".
            RealmResults<Menu> menuItems = realm.where(Menu.class).equalTo("page", String.valueOf(type)).findAll();
            for (Menu menu : menuItems) {
                // Type 1 cards carry an image plus the menu's products copied into a list, and
                // type 3 cards have no image. Rows of any other type, including the -1 default,
                // add no card.
                if (type == 1) {
                    ImageItem image = realm.where(ImageItem.class).equalTo("key", menu.realmGet$image()).findFirst();
                    String url = null;
                    if (image != null) {
                        url = image.realmGet$value();
                    }
                    cards.add(new CardItem(url, menu.realmGet$name(), new ArrayList<Product>(menu.realmGet$product())));
                } else if (type == 3) {
                    cards.add(new CardItem(menu.realmGet$name(), new ArrayList<Product>(menu.realmGet$product())));
                }
            }
        }
        int numColumns;
        // Any orientation other than portrait, including square or undefined, gets 5 columns.
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            numColumns = 3;
        } else {
            numColumns = 5;
        }
        RecyclerView rv = view.findViewById(R.id.recycler_view);
        // The adapter receives the listener that onAttach set.
        CardsAdapter adapter = new CardsAdapter(cards, listener);
        rv.setAdapter(adapter);
        rv.setItemAnimator(new DefaultItemAnimator());
        rv.setLayoutManager(new GridLayoutManager(getContext(), numColumns));
        return view;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        listener = null;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof OnCardSelectedListener) {
            listener = (OnCardSelectedListener) context;
        } else {
            throw new RuntimeException(context.toString() + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            // A missing type becomes -1; a missing product list leaves products null.
            type = getArguments().getInt(ARG_TYPE, -1);
            products = getArguments().getParcelableArrayList(ARG_PRODUCTS);
        }
        setRetainInstance(true);
    }

}
