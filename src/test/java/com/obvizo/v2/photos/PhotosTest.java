/*
 * Checks the photo sections under Robolectric against the content server that setUp starts: the
 * list layouts, the photo detail pager and its toolbar, the two-column layout rules and the full
 * screen profile picture. openList opens a section and waits for a visible child page of the pager
 * fragment that has items. layout then gives the window a fixed 480 by 800 size, so views get real
 * bounds and the isShown-based searches can find them. loadedImages repeats that layout until
 * every matching shown image has a drawable, because pictures arrive from the server later. The
 * toolbar helpers find an item by its type, click it and drain the main looper, so its effect is
 * visible to the next assertion.
 */
package com.obvizo.v2.photos;

import static com.obvizo.v2.AppTest.list;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.obvizo.lifeinsideuk2.R;
import com.obvizo.v2.AppTest;
import com.obvizo.v2.TestServer;
import com.obvizo.v2.activities.HomeRootActivity;
import com.obvizo.v2.activities.PhotoDetailActivity;
import com.obvizo.v2.activities.PictureDetailWithAnimationActivity;
import com.obvizo.v2.activities.SharingManagerActivity;
import com.obvizo.v2.data.DataManager;
import com.obvizo.v2.data.social.GBApiUserManager;
import com.obvizo.v2.data.social.GBAppApiUser;
import com.obvizo.v2.fragments.SimpleNavbarListFragment;
import com.obvizo.v2.fragments.photos.PhotoListClassic;
import com.obvizo.v2.fragments.photos.PhotoListInstagram;
import com.obvizo.v2.fragments.photos.PhotoListPagerFragment;
import com.obvizo.v2.fragments.photos.PhotoListPinterest;
import com.obvizo.v2.models.GBItem;
import com.obvizo.v2.views.CommonToolbarItem;
import com.obvizo.v2.views.PhotoListInstagramNewToolbar;
import com.obvizo.v2.views.PinterestLikeListView;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

/** The photo lists, the photo detail and the full screen picture of the profile. */
@RunWith(RobolectricTestRunner.class)
public class PhotosTest {
	/**
	 * Section ids of the two photo sections; classicShowsThePhotos reuses INSTAGRAM after
	 * rewriting its list type.
	 */
	static final String INSTAGRAM = "7", PINTEREST = "8";

	@Before
	public void setUp() throws Exception {
		// Each test starts from fresh server and app state; a test that changes settings calls
		// init again after useSettings.
		AppTest.init();
	}

	@After
	public void tearDown() throws Exception {
		AppTest.restoreSettings();
	}

	/**
	 * The pager can hold several child pages, so the loop keeps the last visible one that has
	 * items and the wait repeats until one appears. A one-element array carries the result out of
	 * the lambda, which cannot assign a local.
	 */
	static SimpleNavbarListFragment openList(String sectionId) {
		HomeRootActivity a = AppTest.openSection(sectionId);
		PhotoListPagerFragment pager = (PhotoListPagerFragment) AppTest.shownFragment(a);
		SimpleNavbarListFragment[] page = new SimpleNavbarListFragment[1];
		TestServer.await(() -> {
			for (Fragment f : pager.getChildFragmentManager().getFragments()) {
				if (f instanceof SimpleNavbarListFragment && f.isVisible() && !((SimpleNavbarListFragment) f).getmItemsList().isEmpty()) {
					page[0] = (SimpleNavbarListFragment) f;
				}
			}
			return page[0] != null;
		});
		// Laying out before returning lets callers search for shown views at once.
		layout(a);
		return page[0];
	}

	static void layout(Activity a) {
		View root = a.getWindow().getDecorView();
		// EXACTLY specs force the decor view to 480 by 800 whatever its content; without measure
		// and layout, views keep zero size and adapter views add no rows.
		root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
		root.layout(0, 0, 480, 800);
		// Runs work posted during the pass, such as image callbacks and follow-up layout requests.
		ShadowLooper.idleMainLooper();
	}

	/** The shown image views of the page with this id, once they all have their picture from the server. */
	static List<ImageView> loadedImages(Fragment page, int id) {
		List<ImageView> images = new ArrayList<ImageView>();
		// Each attempt lays out again and rebuilds the list from scratch, so rows created since
		// the last try replace the earlier set.
		TestServer.await(() -> {
			layout(page.getActivity());
			images.clear();
			collect(page.getView(), id, images);
			for (ImageView iv : images) {
				if (iv.getDrawable() == null) {
					return false;
				}
			}
			// An empty list counts as not ready, so the wait cannot pass before any matching view
			// has been laid out.
			return !images.isEmpty();
		});
		return images;
	}

	static void collect(View v, int id, List<ImageView> out) {
		// isShown also needs every ancestor to be visible, so views in hidden rows or off-screen
		// pages are skipped; a matching id on a view that is not an ImageView would fail the cast.
		if (v.getId() == id && v.isShown()) {
			out.add((ImageView) v);
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				collect(((ViewGroup) v).getChildAt(i), id, out);
			}
		}
	}

	static CommonToolbarItem item(View root, CommonToolbarItem.ItemType type) {
		// Returns the first shown item of the type in depth-first order, or null, in which case
		// tap fails with a NullPointerException.
		if (root instanceof CommonToolbarItem && ((CommonToolbarItem) root).getType() == type && root.isShown()) {
			return (CommonToolbarItem) root;
		}
		if (root instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
				CommonToolbarItem found = item(((ViewGroup) root).getChildAt(i), type);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	static void tap(View root, CommonToolbarItem.ItemType type) {
		// The click goes to the inner toolbar_item child; performClick returns false when that
		// child has no listener, which fails the assertion.
		assertTrue(item(root, type).findViewById(R.id.toolbar_item).performClick());
		ShadowLooper.idleMainLooper();
	}

	/**
	 * index counts the shown pinterest images in view-tree order, not adapter positions.
	 */
	static PhotoDetailActivity openDetail(SimpleNavbarListFragment page, int index) {
		List<ImageView> photos = loadedImages(page, R.id.pinterest_img);
		assertTrue(photos.get(index).performClick());
		PhotoDetailActivity d = AppTest.follow(shadowOf(page.getActivity()).getNextStartedActivity(), PhotoDetailActivity.class);
		layout(d);
		return d;
	}

	static String title(PhotoDetailActivity d) {
		// The title is the one-based position out of the total, e.g. index 1 of four photos gives
		// "2 / 4".
		return ((TextView) d.getDetailPhotoNavbar().getTitle()).getText().toString();
	}

	// ---------------------------------------------------------------------------------------
	// Jobs
	// ---------------------------------------------------------------------------------------

	@Test
	public void instagramShowsThePhotos() {
		SimpleNavbarListFragment page = openList(INSTAGRAM);
		assertTrue(page instanceof PhotoListInstagram);
		assertEquals(4, page.getmItemsList().size());
		assertFalse(loadedImages(page, R.id.photo_icon).isEmpty());
		// screenText gathers the page's visible text, and the first item's title must be in it.
		assertTrue(com.obvizo.v2.StartApp.screenText(page.getView()).contains(page.getmItemsList().get(0).getTitle()));
	}

	@Test
	public void pinterestShowsThePhotos() {
		SimpleNavbarListFragment page = openList(PINTEREST);
		assertTrue(page instanceof PhotoListPinterest);
		assertTrue(list(page) instanceof PinterestLikeListView);
		assertEquals(4, loadedImages(page, R.id.pinterest_img).size());
	}

	@Test
	public void classicShowsThePhotos() throws Exception {
		// Swapping the list type name makes the same section use the classic list; init then
		// reloads the settings.
		AppTest.useSettings(s -> s.replace("PHOTO_LIST_INSTAGRAM", "PHOTO_LIST_CLASSIC"));
		AppTest.init();
		SimpleNavbarListFragment page = openList(INSTAGRAM);
		assertTrue(page instanceof PhotoListClassic);
		// Passes only when exactly one photo_icon4 is shown: four photos fill a single row of four
		// slots, and 1 × 4 = 4.
		assertEquals(4, loadedImages(page, R.id.photo_icon4).size() * 4);
		// a thumbnail opens its photo
		assertTrue(loadedImages(page, R.id.photo_icon3).get(0).performClick());
		PhotoDetailActivity d = AppTest.follow(shadowOf(page.getActivity()).getNextStartedActivity(), PhotoDetailActivity.class);
		// The third thumbnail of the row opens the detail on the third of four photos.
		assertEquals("3 / 4", title(d));
	}

	/** A tapped photo opens on it; swiping moves to the next; share and favourite act on the photo shown. */
	@Test
	public void detailSwipesSharesAndKeepsFavourites() {
		SimpleNavbarListFragment page = openList(PINTEREST);
		List<GBItem> items = page.getmItemsList();
		PhotoDetailActivity d = openDetail(page, 1);
		// openDetail tapped index 1, and the title counts from one.
		assertEquals("2 / 4", title(d));
		ViewPager pager = (ViewPager) d.findViewById(R.id.viewpager);
		assertEquals(1, pager.getCurrentItem());

		// Moving the pager in code must still update the title; layout runs the pending work
		// first.
		pager.setCurrentItem(2);
		layout(d);
		assertEquals("3 / 4", title(d));
		View root = d.getWindow().getDecorView();
		tap(root, CommonToolbarItem.ItemType.FAVORITE);
		// Favourite acts on the page shown, index 2, and leaves index 1, the photo the detail
		// opened on, untouched.
		assertTrue(DataManager.instance().isFavorite(items.get(2)));
		assertFalse(DataManager.instance().isFavorite(items.get(1)));
		// The toolbar button's selected state follows the favourite.
		assertTrue(item(root, CommonToolbarItem.ItemType.FAVORITE).isSelected());

		tap(root, CommonToolbarItem.ItemType.SHARE);
		android.content.Intent share = shadowOf(d).getNextStartedActivity();
		assertEquals(SharingManagerActivity.class.getName(), share.getComponent().getClassName());
		// The URL is searched for in the extras' string form, so the check does not depend on the
		// extra's key.
		assertTrue(share.getExtras().toString().contains(items.get(2).getUrl()));

		// A second tap removes the favourite, so no favourite is left behind.
		tap(root, CommonToolbarItem.ItemType.FAVORITE);
		assertFalse(DataManager.instance().isFavorite(items.get(2)));
	}

	/** The profile's picture opens full screen with the user's picture; a tap closes it. */
	@Test
	public void profilePictureOpensFullScreen() throws Exception {
		// No logged-in user before the sign up, so the profile starts on its login view.
		TestServer.reset(GBApiUserManager.class, "mInstance");
		GBAppApiUser.instance().resetUser();
		HomeRootActivity a = AppTest.openSection("28");
		boolean[] done = new boolean[1];
		// Signs up through the app's manager directly; a failure throws from inside the callback.
		GBApiUserManager.instance().doInternCreate(a, "Ann", "pic@example.com", "secret1", new GBApiUserManager.GBApiUserListener() {
			public void onRequestSuccess() {
				done[0] = true;
			}

			public void onRequestFailed() {
				throw new AssertionError("sign up failed");
			}
		});
		TestServer.await(() -> done[0]);
		// Points the profile picture at a file the test server serves, so the full screen view has
		// a picture to load.
		String url = TestServer.get().baseUrl + "/content/files/green.png";
		GBAppApiUser.instance().setProfilePictureUrl(url);
		// The section is opened again so the profile view is built with the new picture URL.
		a = AppTest.openSection("28");
		layout(a);
		assertTrue(a.findViewById(R.id.profile_picture).performClick());
		PictureDetailWithAnimationActivity p = AppTest.follow(shadowOf(a).getNextStartedActivity(), PictureDetailWithAnimationActivity.class);
		ImageView picture = (ImageView) p.findViewById(R.id.picture_detail_image);
		TestServer.await(() -> picture.getDrawable() != null);
		assertTrue(p.findViewById(R.id.picture_detail_container).performClick());
		// isFinishing shows that the tap called finish.
		assertTrue(p.isFinishing());
	}

	// ---------------------------------------------------------------------------------------
	// Rules the jobs rest on
	// ---------------------------------------------------------------------------------------

	/** The pinterest photos fill two columns, each going under the shorter one. */
	@Test
	public void pinterestColumnsStayEven() {
		SimpleNavbarListFragment page = openList(PINTEREST);
		List<ImageView> photos = loadedImages(page, R.id.pinterest_img);
		View[] cells = new View[4];
		for (int i = 0; i < 4; i++) {
			// The photo's grandparent is the cell whose bounds give its column and position.
			cells[i] = (View) photos.get(i).getParent().getParent();
		}
		// With equal cells, photos 0 and 1 sit side by side and photo 2 goes straight under photo
		// 0, because the first column wins when both are level.
		assertNotEquals(cells[0].getLeft(), cells[1].getLeft());
		assertEquals(cells[0].getLeft(), cells[2].getLeft());
		assertEquals(cells[0].getBottom(), cells[2].getTop());
		// a taller first photo: the next ones go under the other column while it is shorter
		photos.get(0).getLayoutParams().height = cells[0].getHeight() * 3;
		photos.get(0).requestLayout();
		layout(page.getActivity());
		assertEquals(cells[1].getLeft(), cells[2].getLeft());
		assertEquals(cells[1].getBottom(), cells[2].getTop());
		assertEquals(cells[2].getBottom(), cells[3].getTop());
		// a header removed and added again (gone fishing, then back) shows at once
		PinterestLikeListView list = (PinterestLikeListView) list(page);
		// The header rule is checked on the adapter count: adding raises it by one, and removing
		// brings it back at once.
		int rows = list.getAdapter().getCount();
		View header = new View(page.getActivity());
		list.addHeaderView(header);
		assertEquals(rows + 1, list.getAdapter().getCount());
		assertTrue(list.removeHeaderView(header));
		assertEquals(rows, list.getAdapter().getCount());
	}

	/** A tap on a detail photo shows it alone on black, on every page; another tap brings the navbar back. */
	@Test
	public void detailTapSwitchesToThePhotoAlone() {
		PhotoDetailActivity d = openDetail(openList(PINTEREST), 1);
		ViewPager pager = (ViewPager) d.findViewById(R.id.viewpager);
		ImageView background = (ImageView) d.findViewById(R.id.main_background);
		assertNotNull(background.getDrawable());
		// shownImage picks the page on screen, so the tap lands on the photo the user sees.
		assertTrue(shownImage(pager).performClick());
		layout(d);
		assertEquals(View.GONE, d.getDetailPhotoNavbar().getVisibility());
		assertEquals(null, background.getDrawable());
		// Every child page hides its caption, not only the shown one, so the mode holds while
		// swiping.
		for (int i = 0; i < pager.getChildCount(); i++) {
			assertEquals(View.GONE, pager.getChildAt(i).findViewById(R.id.photo_detail_caption).getVisibility());
		}
		assertTrue(shownImage(pager).performClick());
		assertEquals(View.VISIBLE, d.getDetailPhotoNavbar().getVisibility());
		assertNotNull(background.getDrawable());
	}

	/**
	 * The page on screen is the child whose left edge equals the pager's horizontal scroll; with
	 * no such child the test fails.
	 */
	private static ImageView shownImage(ViewPager pager) {
		for (int i = 0; i < pager.getChildCount(); i++) {
			View page = pager.getChildAt(i);
			if (page.getLeft() == pager.getScrollX()) {
				return (ImageView) page.findViewById(R.id.photo_detail_image);
			}
		}
		throw new AssertionError("no page shown");
	}

	/** The Instagram toolbar opens on the tapped photo only, and its favourite acts on that photo. */
	@Test
	public void instagramToolbarOpensOnOnePhotoAtATime() {
		SimpleNavbarListFragment page = openList(INSTAGRAM);
		List<ImageView> photos = loadedImages(page, R.id.photo_icon);
		// At least two shown photos are needed to tap a second one.
		assertTrue(photos.size() >= 2);
		photos.get(0).performClick();
		layout(page.getActivity());
		// Tapping a second photo after the first must close the first toolbar.
		photos.get(1).performClick();
		layout(page.getActivity());
		List<View> open = new ArrayList<View>();
		collectToolbars(page.getView(), open);
		// Exactly one shown toolbar remains, and the favourite checks below prove it belongs to
		// the second photo.
		assertEquals(1, open.size());
		tap(open.get(0), CommonToolbarItem.ItemType.FAVORITE);
		assertTrue(DataManager.instance().isFavorite(page.getmItemsList().get(1)));
		assertFalse(DataManager.instance().isFavorite(page.getmItemsList().get(0)));
	}

	private static void collectToolbars(View v, List<View> out) {
		// Only shown toolbars count, so closed ones that stay in the tree hidden are not
		// collected.
		if (v instanceof PhotoListInstagramNewToolbar && v.isShown()) {
			out.add(v);
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				collectToolbars(((ViewGroup) v).getChildAt(i), out);
			}
		}
	}
}
