/*
 * Groups one or more products under a card title, with either an image string taken from the
 * category or a drawable resource picked from the category text.
 */
package gr.sysatix.airtime.models;

import android.text.TextUtils;

import gr.sysatix.airtime.R;
import gr.sysatix.airtime.net.models.products.Product;

import java.util.ArrayList;

public class CardItem
{
	public String			title;
	public String			image;
	/**
	 * The initializer supplies the list that the single-product constructors add to; the list
	 * constructors replace it with the caller's list, kept by reference.
	 */
	public ArrayList<Product>	products = new ArrayList<>();
	public Integer			imageRes;

	/**
	 * The category is stored as the image string and imageRes stays null.
	 */
	public CardItem(String category, String title, ArrayList<Product> products)
	{
		this.image = category;
		this.title = title;
		this.products = products;
	}

	public CardItem(String category, String title, Product product)
	{
		this.image = category;
		this.title = title;
		this.products.add(product);
	}

	/**
	 * The category becomes the title and its icon resource; image stays null.
	 */
	public CardItem(String category, ArrayList<Product> products)
	{
		this.imageRes = getBillMenuIconRes(category);
		this.title = category;
		this.products = products;
	}

	public CardItem(
			String category,
			Product product)
	{
		this.imageRes = getBillMenuIconRes(category);
		this.title = category;
		this.products.add(product);
	}

	/**
	 * Prefixes are tested in order and the first match wins; a null or empty category and an
	 * unmatched one both give the tag icon. Matching is case-sensitive startsWith against prefixes
	 * written as Unicode escapes.
	 */
	private int getBillMenuIconRes(String category)
	{
		int result = R.drawable.ic_tag;

		if(TextUtils.isEmpty(category)) {
			result = R.drawable.ic_tag;
		}
		else if(category.startsWith("\u0395\u03a0\u0399\u039a\u039f\u0399\u039d\u03a9\u039d\u0399\u0395\u03a3")) {
			result = R.drawable.ic_phone;
		}
		else if(category.startsWith("\u0395\u039d\u0395\u03a1\u0393\u0395\u0399\u0391")) {
			result = R.drawable.ic_power;
		}
		else if(category.startsWith("\u03a4\u0397\u039b\u0395\u039f\u03a1\u0391\u03a3\u0397")) {
			result = R.drawable.ic_tv_retro;
		}
		else if(category.startsWith("\u0391\u03a3\u03a6\u0391\u039b\u0395\u0399\u0395\u03a3")) {
			result = R.drawable.ic_terms;
		}
		else if(category.startsWith("\u03a5\u0394\u03a1\u0395\u03a5\u03a3\u0397")) {
			result = R.drawable.ic_water;
		}
		else if(category.startsWith("\u03a4\u0395\u039b\u0397 \u039a\u03a5\u039a\u039b\u039f\u03a6\u039f\u03a1\u0399\u0391\u03a3")) {
			result = R.drawable.ic_vehicle_tax;
		}

		return result;
	}
}
