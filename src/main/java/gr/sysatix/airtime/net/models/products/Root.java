package gr.sysatix.airtime.net.models.products;

import g5.c_2;

import io.realm.b1_2;
import io.realm.e2_2;
import io.realm.internal.o_2;
import io.realm.v0_2;

/**
 * Catalog root holding the version, candidate flag, grid size, the menu list and the image, logo
 * and template groups.
 */
public class Root extends b1_2 implements e2_2 {

    @c_2("version")
    public String version;

    @c_2("candidate")
    public String candidate;

    @c_2("columns")
    public String columns;

    /**
     * columns and rows stay as text; nothing here converts them to numbers.
     */
    @c_2("rows")
    public String rows;

    @c_2("menu")
    public v0_2<Menu> menu;

    @c_2("images")
    public Images images;

    @c_2("logos")
    public Logos logos;

    @c_2("templates")
    public Templates templates;

    public Root() {

        if (this instanceof o_2) {
            ((o_2) this).f();
        }

        // menu starts as null, not as an empty list, so callers must check it before iterating.
        realmSet$menu(null);

    }

    /**
     * True only for the exact text "True". "true", "TRUE" or a null candidate all give false.
     */
    public boolean isCandidate() {
        return "True".equals(realmGet$candidate());
    }

    @Override
    public String realmGet$version() {
        return version;
    }

    @Override
    public String realmGet$candidate() {
        return candidate;
    }

    @Override
    public String realmGet$columns() {
        return columns;
    }

    @Override
    public String realmGet$rows() {
        return rows;
    }

    @Override
    public v0_2 realmGet$menu() {
        return menu;
    }

    @Override
    public Images realmGet$images() {
        return images;
    }

    @Override
    public Logos realmGet$logos() {
        return logos;
    }

    @Override
    public Templates realmGet$templates() {
        return templates;
    }

    public void realmSet$version(String version) {
        this.version = version;
    }

    public void realmSet$candidate(String candidate) {
        this.candidate = candidate;
    }

    public void realmSet$columns(String columns) {
        this.columns = columns;
    }

    public void realmSet$rows(String rows) {
        this.rows = rows;
    }

    public void realmSet$menu(v0_2 menu) {
        this.menu = menu;
    }

    public void realmSet$images(Images images) {
        this.images = images;
    }

    public void realmSet$logos(Logos logos) {
        this.logos = logos;
    }

    public void realmSet$templates(Templates templates) {
        this.templates = templates;
    }
}
