package gr.sysatix.airtime.net.models.products;

import g5.c_2;

import io.realm.b1_2;
import io.realm.g2_2;
import io.realm.internal.o_2;

/**
 * One key/value pair of text from the templates list. Either part stays null if it is absent.
 */
public class TemplateItem extends b1_2 implements g2_2 {

    @c_2("key")
    public String key;

    @c_2("value")
    public String value;

    public TemplateItem() {

        if (this instanceof o_2) {
            ((o_2) this).f();
        }

    }

    @Override
    public String realmGet$key() { return key; }

    @Override
    public String realmGet$value() { return value; }

    public void realmSet$key(String key) { this.key = key; }

    public void realmSet$value(String value) { this.value = value; }
}
