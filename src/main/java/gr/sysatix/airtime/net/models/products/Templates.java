package gr.sysatix.airtime.net.models.products;

import g5.c_2;

import io.realm.b1_2;
import io.realm.i2_2;
import io.realm.internal.o_2;
import io.realm.v0_2;

public class Templates extends b1_2 implements i2_2 {

    /**
     * Annotated "item" in the singular, while the field is named items.
     */
    @c_2("item")
    public v0_2<TemplateItem> items;

    public Templates() {

        if (this instanceof o_2) {
            ((o_2) this).f();
        }

        // items starts as null, not as an empty list.
        realmSet$items(null);

    }

    @Override
    public v0_2 realmGet$items() { return items; }

    public void realmSet$items(v0_2 items) { this.items = items; }
}
