/*
 * Pairs a directory label with a category icon and a selectable flag, for entries that can be
 * sorted by their label. The constructor that takes a Context picks a drawable resource by
 * matching the label exactly against a long chain of category names, falls back to a blank image
 * when nothing matches, then rescales the result to 50 by 50 pixels. The constructor that takes a
 * Bitmap stores the given icon untouched. After construction the text and icon are independent, so
 * changing one through a setter never updates the other.
 */
package com.allator.prangin_android;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;

/**
 * The natural ordering looks only at the text, so two entries with equal labels but different
 * icons or selectable flags compare as 0.
 */
public class DirectoryText implements Comparable<DirectoryText>{
	/**
	 * With the Context constructor this holds the rescaled 50 by 50 copy. With the Bitmap
	 * constructor it holds whatever was passed in, including null, at its own size.
	 */
	private Bitmap mIcon;
	/**
	 * Starts as the empty string, but both constructors overwrite it with their argument, which
	 * may be null. compareTo rejects a null value here.
	 */
	private String mText = "";
	/**
	 * Defaults to true. Neither constructor touches it; only setSelectable changes it.
	 */
	private boolean mSelectable = true;

	/**
	 * Stores the text exactly as given, including any line feeds, and then derives the icon from
	 * it. Both text and ctx must be non-null, because filterIcon calls replace on the text and
	 * getResources on the context.
	 */
	public DirectoryText(String text,Context ctx) {
		mText = text;
		filterIcon(ctx,text);
	}
	
	 /**
	  * No category lookup and no rescaling happen here, so icons built this way can differ in size
	  * from the 50 by 50 ones made by the other constructor.
	  */
	 public DirectoryText(String text,Bitmap icon) {
		mIcon = icon;
		mText = text;
		
	}
	
	/**
	 * Public, so it can be called again later to replace the icon. The text argument is used only
	 * for matching and never written to mText. For example, calling filterIcon(ctx, "Hotels") on
	 * an entry whose text is "Bank" gives it the hotel icon while getText still returns "Bank".
	 * Each call decodes a fresh bitmap from resources and creates a scaled copy.
	 */
	public void filterIcon(Context ctx,String text)
	{

		// Only line feeds are removed, and no space is put in their place. So "Bank\n" becomes
		// "Bank" and matches, but "Major\nRetailers" becomes "MajorRetailers" and falls through to
		// the blank icon. Carriage returns, surrounding spaces and letter case are left as they
		// are, so "bank" or " Bank" also get the blank icon. Each comparison is an exact
		// String.equals. In the chain below, the first matching branch wins, so a label listed in
		// more than one branch takes the icon of the earlier one.
		text = text.replace("\n","");
        //directory Logo
		if (text.equals("Anchor") || text.equals("Anchors") || text.equals("Major Retailers") ) 
			 mIcon = BitmapFactory.decodeResource(ctx.getResources(), R.drawable.anchor);
	 	else if (text.equals("Banking Services") || text.equals("Banking & Financial Services") || text.equals("Bank"))
            mIcon = BitmapFactory.decodeResource(ctx.getResources(), R.drawable.bankingservices);
        else if (text.equals("Beauty Skincare / Perfumery") || text.equals("Beauty & Personal Care") || text.equals("Beauty / Health / Personal Care")  || text.equals("Beauty") || text.equals("Fragrances") || text.equals("Wellness & Beauty") || text.equals("Beauty Skin Care") || text.equals("Beauty / Skin Care"))
            mIcon = BitmapFactory.decodeResource(ctx.getResources(), R.drawable.beautyskincareperfumery);
        else if (text.equals("Books / Magazines") || text.equals("Books & Stationery") || text.equals("Books")||text.equals("Book / Stationery / Cards") || text.equals("Books & Magazines"))
            mIcon = BitmapFactory.decodeResource(ctx.getResources(), R.drawable.booksmagazines);
        else if (text.equals("Clinic") || text.equals("Medical") || text.equals("Medical Centre"))
            mIcon = BitmapFactory.decodeResource(ctx.getResources(), R.drawable.clinic);
        else if (text.equals("Digital Lifestyle") || text.equals("IT & Digital Lifestyles") || text.equals("Cameras"))
            mIcon = BitmapFactory.decodeResource(ctx.getResources(), R.drawable.digitallifestyle);
        else if (text.equals("Entertainment") || text.equals("Entertainment & Leisure") || text.equals("Music / Video"))
            mIcon = BitmapFactory.decodeResource(ctx.getResources(), R.drawable.entertainment);
        else if (text.equals("Eyewear & Optical") || text.equals("Optical & Eyecare") || text.equals("Optical")|| text.equals("Eyewear")|| text.equals("Optical Shops") || text.equals("Sunglassess") || text.equals("Eye Care"))
            mIcon = BitmapFactory.decodeResource(ctx.getResources(), R.drawable.eyewearoptical);
        else if (text.equals("Accessories") || text.equals("Fashion Accessories") || text.equals("Accessory"))
            mIcon = BitmapFactory.decodeResource(ctx.getResources(), R.drawable.accessories);
        else if (text.equals("Children's / Maternity") || text.equals("Maternity & Children") || text.equals("Maternity & Children's") || text.equals("Baby & Kids") || text.equals("Children") || text.equals("Maternity") )
            mIcon = BitmapFactory.decodeResource(ctx.getResources(), R.drawable.childrensmaternity);
        else if (text.equals("Ladies") || text.equals("Fashion") || text.equals("Fashion Apparel") || text.equals("Apparel") || text.equals("Discounters") || text.equals("Designer") )
            mIcon = BitmapFactory.decodeResource(ctx.getResources(), R.drawable.ladies);
        else if (text.equals("Men"))
            mIcon = BitmapFactory.decodeResource(ctx.getResources(), R.drawable.men);
        else if (text.equals("Sports") || text.equals("Sports Goods & Apparel") || text.equals("Sporting Goods & Apparel") || text.equals("Sports & Fitness") )
            mIcon = BitmapFactory.decodeResource(ctx.getResources(), R.drawable.sports);
        else if (text.equals("Traditional Wear") || text.equals("Lifestyle Fashion") || text.equals("Asian Fashion"))
            mIcon = BitmapFactory.decodeResource(ctx.getResources(), R.drawable.traditionalwear);
        else if (text.equals("Undergarments") || text.equals("Lingerie"))
            mIcon = BitmapFactory.decodeResource(ctx.getResources(), R.drawable.undergarments);
        else if (text.equals("Unisex") || text.equals("Ladies & Men") || text.equals("Ladies & Mens") || text.equals("Ladies / Men"))
            mIcon = BitmapFactory.decodeResource(ctx.getResources(), R.drawable.unisex);
        else if (text.equals("Fitness Centre"))
            mIcon = BitmapFactory.decodeResource(ctx.getResources(), R.drawable.fitnesscentre);
        else if (text.equals("Florist") || text.equals("Florists")  )
            mIcon = BitmapFactory.decodeResource(ctx.getResources(), R.drawable.florist);
        else if (text.equals("Cafe / Restaurant") || text.equals("Cafes") || text.equals("Cafe") )
            mIcon = BitmapFactory.decodeResource(ctx.getResources(), R.drawable.caferestaurant);
        else if (text.equals("Fast Food") || text.equals("Food & Beverage") || text.equals("Food & Beverages"))
            mIcon = BitmapFactory.decodeResource(ctx.getResources(), R.drawable.fastfood);
        else if (text.equals("Snack / Confectionary") || text.equals("Snacks & Confectionery") || text.equals("Snacks") )
            mIcon = BitmapFactory.decodeResource(ctx.getResources(), R.drawable.snackconfectionary);
        else if (text.equals("Footwear") || text.equals("Shoes, Bags & Leather Goods") || text.equals("Shoes & Bags") || text.equals("Shoes") || text.equals("Shoes, Bags & Accessories") || text.equals("Shoe Repair"))
            mIcon = BitmapFactory.decodeResource(ctx.getResources(), R.drawable.footwear);
        else if (text.equals("Gifts & Souvenirs") || text.equals("Gift & Souvenir") || text.equals("Gifts / Collectibles"))
            mIcon = BitmapFactory.decodeResource(ctx.getResources(), R.drawable.giftssouvenirs);
        else if (text.equals("Haircare & Salons") || text.equals("Hair Salon") || text.equals("Hair Beauty Products") || text.equals("Beauty Salons") || text.equals("Hair Styling"))
            mIcon = BitmapFactory.decodeResource(ctx.getResources(), R.drawable.haircaresalons);
        else if (text.equals("Health & Fitness") || text.equals("Health & Fitness Equipment") || text.equals("Fitness & Health") || text.equals("Fitness / Health") || text.equals("Fitness / Health Equipment"))
            mIcon = BitmapFactory.decodeResource(ctx.getResources(), R.drawable.healthfitness);
        else if (text.equals("Health Care") || text.equals("Health Food") || text.equals("Healthcare") || text.equals("Personal Care") || text.equals("Health & Beauty Care") || text.equals("Health / Personal Care") )
            mIcon = BitmapFactory.decodeResource(ctx.getResources(), R.drawable.healthcare);
        else if (text.equals("Home & Living") || text.equals("Home Decor & Furnishings") || text.equals("Home") || text.equals("Home Furnishing") || text.equals("Home Interior")|| text.equals("Houseware & Furnishings")|| text.equals("Home Decor") || text.equals("DIY, Home Decor & Furnishings"))
            mIcon = BitmapFactory.decodeResource(ctx.getResources(), R.drawable.homeliving);
        else if (text.equals("Jewellery") || text.equals("Jewellery, Timepieces & Writing Instruments")  || text.equals("Jewelry"))
            mIcon = BitmapFactory.decodeResource(ctx.getResources(), R.drawable.jewellery);
        else if (text.equals("Leather Goods & Luggage") || text.equals("Luggage") || text.equals("Winter Wear & Luggage") || text.equals("Leather Goods / Bags"))
            mIcon = BitmapFactory.decodeResource(ctx.getResources(), R.drawable.leathergoodsluggage);
        else if (text.equals("Money Changer"))
            mIcon = BitmapFactory.decodeResource(ctx.getResources(), R.drawable.moneychanger);
        else if (text.equals("Music & Home Entertainment")|| text.equals("Urban Leisure") || text.equals("Music & Videos") )
            mIcon = BitmapFactory.decodeResource(ctx.getResources(), R.drawable.musichomeentertainment);
        else if (text.equals("Photography / Processing") || text.equals("Photo Equipment") || text.equals("Photography") )
            mIcon = BitmapFactory.decodeResource(ctx.getResources(), R.drawable.photographyprocessing);
        else if (text.equals("Services") || text.equals("Services Center"))
            mIcon = BitmapFactory.decodeResource(ctx.getResources(), R.drawable.services);
        else if (text.equals("Timepieces") || text.equals("Watch Repair") || text.equals("Watches, Pens & Clocks")|| text.equals("Timepieces, Jewelry & Optical") || text.equals("Watches & Pens"))
            mIcon = BitmapFactory.decodeResource(ctx.getResources(), R.drawable.timepieces);
        else if (text.equals("Toys / Hobbies / Games") || text.equals("Toys & Hobbies") || text.equals("Hobbies") || text.equals("Books, Gifts, Toys & Hobbies") || text.equals("Toys / Hobbies"))
            mIcon = BitmapFactory.decodeResource(ctx.getResources(), R.drawable.toyshobbiesgames);
        else if (text.equals("Keyword Search"))
            mIcon = BitmapFactory.decodeResource(ctx.getResources(), R.drawable.keywordsearch);
        else if (text.equals("Auto Gallery") )
            mIcon = BitmapFactory.decodeResource(ctx.getResources(), R.drawable.autogallery);
        else if (text.equals("Departmental Store"))
            mIcon = BitmapFactory.decodeResource(ctx.getResources(), R.drawable.departmentalstore);
        else if (text.equals("Specialty Anchor") || text.equals("Specialty Stores") || text.equals("Specialty Shops"))
            mIcon = BitmapFactory.decodeResource(ctx.getResources(), R.drawable.specialtyanchor);
        else if (text.equals("Supermarket") )
            mIcon = BitmapFactory.decodeResource(ctx.getResources(), R.drawable.supermarket);
        else if (text.equals("Luxury") || text.equals("Cigars") )
            mIcon = BitmapFactory.decodeResource(ctx.getResources(), R.drawable.luxury);
        else if (text.equals("Food Emporium") || text.equals("Food & Beverages"))
            mIcon = BitmapFactory.decodeResource(ctx.getResources(), R.drawable.foodemporium);
        else if (text.equals("Restaurants - Casual Dining") )
            mIcon = BitmapFactory.decodeResource(ctx.getResources(), R.drawable.restaurantscasualdining);
        else if (text.equals("Restaurants - Fine Dining") || text.equals("Specialties") || text.equals("Dining") || text.equals("Restaurants") || text.equals("Restaurants & Cafes"))
            mIcon = BitmapFactory.decodeResource(ctx.getResources(), R.drawable.restaurantsfinedining);
        else if (text.equals("Car Wash") )
            mIcon = BitmapFactory.decodeResource(ctx.getResources(), R.drawable.carwash);
        else if (text.equals("Delivery / Printing") || text.equals("Mail Service"))
            mIcon = BitmapFactory.decodeResource(ctx.getResources(), R.drawable.deliveryprinting);
        else if (text.equals("Laundrette / Alteration") || text.equals("Sundry & Services") )
            mIcon = BitmapFactory.decodeResource(ctx.getResources(), R.drawable.laundrettealteration);
        else if (text.equals("Newstands") || text.equals("Newstand")|| text.equals("News Agent") )
            mIcon = BitmapFactory.decodeResource(ctx.getResources(), R.drawable.newstands);
        else if (text.equals("Safe Deposit") )
            mIcon = BitmapFactory.decodeResource(ctx.getResources(), R.drawable.safedeposit);
        else if (text.equals("Others") ||text.equals("Other Services") )
            mIcon = BitmapFactory.decodeResource(ctx.getResources(), R.drawable.others);
        else if (text.equals("Pharmacy") ||text.equals("Nutritional & Pharmacy") || text.equals("Pharmacies") )
            mIcon = BitmapFactory.decodeResource(ctx.getResources(), R.drawable.pharmecy);
        else if (text.equals("Edutainment") )
            mIcon = BitmapFactory.decodeResource(ctx.getResources(), R.drawable.edutainment);
        else if (text.equals("Electrical & Electronics") || text.equals("Electrical")|| text.equals("Electronics") )
            mIcon = BitmapFactory.decodeResource(ctx.getResources(), R.drawable.electrical);
        else if (text.equals("Bakeries") || text.equals("Bakeries / Confectioneries") )
            mIcon = BitmapFactory.decodeResource(ctx.getResources(), R.drawable.bakery);
        else if (text.equals("Restaurant") || text.equals("Food Court") )
            mIcon = BitmapFactory.decodeResource(ctx.getResources(), R.drawable.dining);
        else if (text.equals("Gallery") )
            mIcon = BitmapFactory.decodeResource(ctx.getResources(), R.drawable.gallery);
        else if (text.equals("Information Technology") || text.equals("Computer & IT") || text.equals("IT / Electronics") || text.equals("Computers") || text.equals("Internet Services") || text.equals("I.T, Telecommunications & Electronics") )
            mIcon = BitmapFactory.decodeResource(ctx.getResources(), R.drawable.it);
        else if (text.equals("Leisure") ||text.equals("Leisure & Entertainment") )
            mIcon = BitmapFactory.decodeResource(ctx.getResources(), R.drawable.leisure);
        else if (text.equals("Travel Agency") || text.equals("Travel Agencies") )
            mIcon = BitmapFactory.decodeResource(ctx.getResources(), R.drawable.travel);
        else if (text.equals("Advertising") )
            mIcon = BitmapFactory.decodeResource(ctx.getResources(), R.drawable.advertisting);
        else if (text.equals("Bags") )
            mIcon = BitmapFactory.decodeResource(ctx.getResources(), R.drawable.bag);
        else if (text.equals("Convenient Store") )
            mIcon = BitmapFactory.decodeResource(ctx.getResources(), R.drawable.convinentstore);
        else if (text.equals("Crystal") )
            mIcon = BitmapFactory.decodeResource(ctx.getResources(), R.drawable.crystal);
        else if (text.equals("Education") || text.equals("Education / Entertainment") )
            mIcon = BitmapFactory.decodeResource(ctx.getResources(), R.drawable.education);
        else if (text.equals("Embroidery") )
            mIcon = BitmapFactory.decodeResource(ctx.getResources(), R.drawable.embroidery);
        else if (text.equals("Handphone & Accessories") || text.equals("Telecommunications") )
            mIcon = BitmapFactory.decodeResource(ctx.getResources(), R.drawable.handphone);
        else if (text.equals("Internet Cafe") )
            mIcon = BitmapFactory.decodeResource(ctx.getResources(), R.drawable.cybercafe);
        else if (text.equals("Reflexology") )
            mIcon = BitmapFactory.decodeResource(ctx.getResources(), R.drawable.reflexology);
        else if (text.equals("Socks") )
            mIcon = BitmapFactory.decodeResource(ctx.getResources(), R.drawable.socks);
        else if (text.equals("Tattoo") )
            mIcon = BitmapFactory.decodeResource(ctx.getResources(), R.drawable.tattoo);
        else if (text.equals("Ticketing") )
            mIcon = BitmapFactory.decodeResource(ctx.getResources(), R.drawable.ticketing);
        else if (text.equals("Exhibition / Property Showroom") )
            mIcon = BitmapFactory.decodeResource(ctx.getResources(), R.drawable.exhibition);
        else if (text.equals("Hotels") )
            mIcon = BitmapFactory.decodeResource(ctx.getResources(), R.drawable.hotel);
        else if (text.equals("Tailoring") || text.equals("Alteration / Tailor") )
            mIcon = BitmapFactory.decodeResource(ctx.getResources(), R.drawable.tailoring);
        else if (text.equals("Textile") )
            mIcon = BitmapFactory.decodeResource(ctx.getResources(), R.drawable.textile);
        else if (text.equals("Fine Writing Instruments") || text.equals("Creative Avenues") )
            mIcon = BitmapFactory.decodeResource(ctx.getResources(), R.drawable.creativeavenue);
        else if (text.equals("Cosmetics") )
            mIcon = BitmapFactory.decodeResource(ctx.getResources(), R.drawable.cosmetic);
        else
            mIcon = BitmapFactory.decodeResource(ctx.getResources(), R.drawable.blank1);

		// Every branch of the chain assigns mIcon, so it has been replaced by this point. Its size
		// is that of the decoded drawable, which BitmapFactory.decodeResource scales to the
		// device's screen density by default.
		int width = mIcon.getWidth();
		int height = mIcon.getHeight();
		// The target is fixed at 50 by 50 whatever the source's aspect ratio is.
		int newWidth = 50;
		int newHeight = 50;

		// calculate the scale
		float scaleWidth = ((float) newWidth) / width;
		// Each axis gets its own factor. A 100 by 200 icon gives 0.5 and 0.25, and both sides end
		// at 50, so non-square images are stretched or squashed rather than letterboxed. A 25 by
		// 25 icon gives 2.0 and is enlarged. Passing true as the filter flag to createBitmap below
		// asks for smoothing while scaling.
		float scaleHeight = ((float) newHeight) / height;

		// createa matrix for the manipulation
		Matrix matrix = new Matrix();
		// resize the bit map
		matrix.postScale(scaleWidth, scaleHeight);

		// recreate the new Bitmap
		// The unscaled decoded bitmap is dropped here, and getIcon returns only the resized one.
		mIcon = Bitmap.createBitmap(mIcon, 0, 0, width, height, matrix, true);

	
	}

	/**
	 * Nothing in this class reads the flag. It is carried for callers, such as a list showing the
	 * entries, to decide whether an entry can be picked.
	 */
	public boolean isSelectable() {
		return mSelectable;
	}

	public void setSelectable(boolean selectable) {
		mSelectable = selectable;
	}

	/**
	 * Returns the stored text unchanged, with any line feeds still in it. compareTo calls this on
	 * the other entry.
	 */
	public String getText() {
		return mText;
	}

	/**
	 * Changes only the label. The icon stays the one chosen for the earlier text, so call
	 * filterIcon with the new text if they should match. Passing null makes later compareTo calls
	 * on this entry throw.
	 */
	public void setText(String text) {
		mText = text;
	}

	/**
	 * Stores the bitmap as given, with no resizing, and replaces the icon that filterIcon chose.
	 */
	public void setIcon(Bitmap icon) {
		mIcon = icon;
	}

	public Bitmap getIcon() {
		return mIcon;
	}

	/**
	 * Orders by String.compareTo on the two texts. That comparison is case-sensitive and uses
	 * UTF-16 character values, so "Zoo" sorts before "apple" because 'Z' is 90 and 'a' is 97. A
	 * label with a trailing line feed sorts after the same label without one, because the shorter
	 * string is a prefix of the longer.
	 */
	@Override
	public int compareTo(DirectoryText another) {
		// A null text on this entry throws IllegalArgumentException. A null text on the other
		// entry, or a null other entry, makes the call throw NullPointerException instead.
		if (mText != null)
			return mText.compareTo(another.getText());
		else
			throw new IllegalArgumentException();
	}

}
