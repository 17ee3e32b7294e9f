/*
 * Builds the app's home screen inside a host activity. It loads city data from string-array
 * resources and asset file names into MyApplication's caches. It then fills three recycler lists
 * (around-me shortcuts, city cards, app menu) that share one click listener, shows the
 * announcement dialog and registers key-walk steps. Order in initialize matters: the listener must
 * exist before items are built, cities must be loaded before the city list is built, and the city
 * adapter must exist before key steps count its items. Tapping the first around-me entry starts
 * GPS; each fix feeds a region search whose reply is matched against the city caches to open that
 * city.
 */
package ralnetia.kr.alltourmap;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.net.Uri;
import android.util.DisplayMetrics;
import android.view.Display;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.appbar.CollapsingToolbarLayout;

import java.util.ArrayList;
import java.util.HashMap;

import ralnetia.kr.alltourmap.dialog.ConfirmDialog;
import ralnetia.kr.alltourmap.location.GpsLocator;
import ralnetia.kr.alltourmap.monkey.KeyActionListener;
import ralnetia.kr.alltourmap.monkey.MonkeyKeyHandler;
import ralnetia.kr.alltourmap.network.NetworkUtils;
import ralnetia.kr.alltourmap.AutoRolling.AutoRollItem;
import ralnetia.kr.alltourmap.search.KakaoSearch;
import ralnetia.kr.alltourmap.menu.MenuItem2;
import ralnetia.kr.alltourmap.menu.RecyclerController;
import ralnetia.kr.alltourmap.util.StringUtils;

public class HomeScreen {
	/**
	 * Host activity, set once in the constructor; every resource, view and intent call in this
	 * class goes through it.
	 */
	AppCompatActivity activity = null;
	// 주변정보 List
	ArrayList<MenuItem2> aroundMeItems;
	RecyclerController aroundMeAdapter;

	// 지역선택 List
	ArrayList<MenuItem2> cityItems;
	RecyclerController cityAdapter;
	
	// 메뉴 List
	ArrayList<MenuItem2> menuItems;
	RecyclerController menuAdapter;

	/**
	 * Created lazily on the first showAnnouncement call and reused afterwards.
	 */
	ConfirmDialog announceDialog = null;
	ConfirmDialog extraDialog = null;
	Intent intent = null;
	
	/**
	 * setupMenu replaces this buffer with one holding the installed version name. The menu item
	 * and the click comparison both read this field, so they refer to the same buffer.
	 */
	StringBuffer versionText = new StringBuffer("앱 버전 : ");
	StringBuffer reviewText = new StringBuffer("리뷰 쓰기");
	StringBuffer licenseText = new StringBuffer("오픈 라이선스 정보");

	/**
	 * Null until createItemListener runs. Each list builder passes the current value into every
	 * MenuItem2, so it must be set before any list is built.
	 */
	MenuItem2.ItemClickListener itemClickListener = null;
	/**
	 * Built once in startLocationUpdates and reused on later calls.
	 */
	GpsLocator.LocationCallback locationListener = null;
	KakaoSearch regionSearch = null;

	public HomeScreen(AppCompatActivity activity) {
		this.activity = activity;
	}

	/** asset 파일 있는지 확인 */
	private boolean hasAssetFile(HashMap<String, String> map, StringBuffer buffer) {
		// Returns true only when the buffer's text is a key of the map; any exception inside the
		// lookup yields false.
		try {
			if (map.containsKey(buffer.toString()))
				return true;
		} catch (Exception e) {}
		return false;
	}

	/** 내 위치의 지역명으로 지역을 찾기 위한 검색 콜백 */
	private void requestRegionLookup() {
		// A new search object is made on each call, and its listener is attached before any
		// request can reach it.
		regionSearch = new KakaoSearch();
		regionSearch.setListener(new KakaoSearch.SearchListener() {
			@Override
			public void onResults(HashMap<String, ArrayList<StringBuffer[]>> results, int requestMode) {
				// Only region lookups, request mode 2, with a non-empty map are handled. Every other
				// reply is dropped silently.
				if (requestMode != 2 || results.isEmpty() )
					return;
				// Key "0" holds the list of field/value pairs from the reply.
				if (!results.containsKey("0")) return;

				ArrayList<StringBuffer[]> list =  results.get("0");
				for(int i = 0; i < list.size(); i++) {
					StringBuffer[] b = list.get(i);

					// Only the first pair named region_1depth_name is examined; the break stops
					// the scan even when no city matched.
					if (b.length == 2 && StringUtils.equalsContent(b[0], "region_1depth_name")) {
						// Matches by substring. Example: with city array {A, B, C, D}, stringCache
						// maps D to C and hashtagCache maps C to {A, map, top, B, D}. A region
						// value containing D therefore leads to C, and index 3 gives B for
						// setCityGroup.
						for(String s : MyApplication.instance.stringCache.keySet()) {
							if (StringUtils.contains(b[1], s)) {
								MyApplication.instance.cachedTitles = MyApplication.instance.hashtagCache.get(MyApplication.instance.stringCache.get(s));
								if (MyApplication.instance.cachedTitles != null && 3 < MyApplication.instance.cachedTitles.length) {
									MyApplication.instance.setCityGroup(MyApplication.instance.cachedTitles[3]);
									MyApplication.instance.startSelect(activity);
								}
								// Stops at the first matching key, even when its cached array is
								// missing or too short to open.
								return;
							}
						}
						break;
					}
				}
			}
		});
	}

	/** 주변정보 목록 */
	protected void setupAroundMeMenu() {
		aroundMeItems = new ArrayList<MenuItem2>();

		// 내 주변 정보 바로가기
		aroundMeItems.add(new MenuItem2(new StringBuffer("내 주변 정보 바로가기"), "aroundme", -1, itemClickListener));

		// 내 주변 관광정보 편의시설
		aroundMeItems.add(new MenuItem2(new StringBuffer("내 주변 관광정보 편의시설"), "aroundme", -1, itemClickListener));

		aroundMeAdapter = new RecyclerController();
		// Span count 1 gives a single-column list.
		aroundMeAdapter.setup(activity, new RecyclerController.Config(R.layout.viewcard_menu, R.id.aroundme_view, aroundMeItems, 1) );
	}

	/** 지역 목록 */
	protected void loadCities() {

		Resources res = activity.getResources();
		String[] array_id = res.getStringArray(R.array.cities);
		// Only entries 0 and 1 of this array are used, as file-name suffixes appended to each city
		// id.
		String[] array_files = res.getStringArray(R.array.cities_files);
		String package_name = activity.getPackageName();

		cityItems = new ArrayList<MenuItem2>();

		HashMap<String, String> assetFileMap = new HashMap<>();
		try {
			// Lists the file names at the asset root. On failure the map stays empty, so no
			// extension is appended to any image path below.
			String[] fileList = activity.getResources().getAssets().list("");
			for( int i = 0; i < fileList.length; i++)
				assetFileMap.put(fileList[i], fileList[i]);
		} catch (Exception e) {
			e.printStackTrace();
		}
		for( int i = 0; i < array_id.length; i++) {
			String resId = array_id[i];
			// getIdentifier returns 0 for an unknown name, and such cities are skipped.
			int id = activity.getResources().getIdentifier(resId, "array", package_name);
			if (id != 0) {
				// Each city array must have at least four entries, because indexes 0 to 3 are read
				// below.
				String[] item = res.getStringArray(id);
				StringBuffer[] item_buffer = new StringBuffer[item.length];
				for(int x = 0; x < item_buffer.length; x++)
					item_buffer[x] = new StringBuffer(item[x]);

				// 0. Home List 용 thumbnail
				StringBuffer thumbnail = new StringBuffer(res.getString(R.string.assets_dir) + resId + res.getString(R.string.cities_Image_thumbnail));
				if (hasAssetFile(assetFileMap, new StringBuffer(resId + res.getString(R.string.cities_Image_thumbnail) + ".png")))
					thumbnail.append(".png");
				else if (hasAssetFile(assetFileMap, new StringBuffer(resId + res.getString(R.string.cities_Image_thumbnail) + ".jpg")))
					thumbnail.append(".jpg");
				cityItems.add(new MenuItem2(item_buffer[2], "item", -1, thumbnail, itemClickListener) );

				// 1. cities_files[0] 이미지
				StringBuffer Image_Map = new StringBuffer(resId + array_files[0]);
				// Probes .webp, then .png, then .jpg, and the first one found wins. If both the
				// .webp and .png files exist, .webp is used. Unlike the thumbnail, this path has
				// no assets dir prefix.
				if (hasAssetFile(assetFileMap, new StringBuffer(Image_Map + ".webp") ))
					Image_Map.append(".webp");
				else if (hasAssetFile(assetFileMap, new StringBuffer(Image_Map + ".png") ))
					Image_Map.append(".png");
				else if (hasAssetFile(assetFileMap, new StringBuffer(Image_Map + ".jpg") ))
					Image_Map.append(".jpg");

				// 2. cities_files[1] 이미지
				StringBuffer Image_Top = new StringBuffer(resId + array_files[1]);
				if (hasAssetFile(assetFileMap, new StringBuffer(Image_Top + ".webp") ))
					Image_Top.append(".webp");
				else if (hasAssetFile(assetFileMap, new StringBuffer(Image_Top + ".png") ))
					Image_Top.append(".png");
				else if (hasAssetFile(assetFileMap, new StringBuffer(Image_Top + ".jpg") ))
					Image_Top.append(".jpg");

				// Cached layout: 0 = item[0], 1 = map image, 2 = top image, 3 = item[1] (the city
				// group), 4 = item[3].
				StringBuffer[] _array_cities = new StringBuffer[5];
				_array_cities[0] = item_buffer[0];
				_array_cities[1] = Image_Map;
				_array_cities[2] = Image_Top;
				_array_cities[3] = item_buffer[1];
				_array_cities[4] = item_buffer[3];

				// The key is item[2], which is also the city card's title, so the click handler
				// can look it up by title. A repeated title overwrites the earlier entry.
				MyApplication.hashtagCache.put(item[2], _array_cities);
				// Maps item[3] to the title; the region lookup scans these keys.
				MyApplication.stringCache.put( item[3], item[2]);
			}
		}
	}

	/** 지역 화면 */
	protected void setupCityList() {
		Display display = activity.getWindowManager().getDefaultDisplay();
		DisplayMetrics metrics = new DisplayMetrics();
		display.getMetrics(metrics);
		// Width and height in pixels of the default display at the time of setup.
		int w = metrics.widthPixels;
		int h = metrics.heightPixels;

		int spanCount = 2;
		if (w > h) spanCount = 4;		// 가로화면(landscape) 경우 가로줄 4개. 세로화면(portrait) 경우 세로줄 2개

		cityAdapter = new RecyclerController();
		cityAdapter.setup(activity, new RecyclerController.Config(R.layout.viewcard_item, R.id.item_view, cityItems, spanCount));
	}

	/** Setup and Etc menu */
	protected void setupMenu() {
		// 앱 버전
		try {
			// If the package lookup fails, versionText keeps the plain label with no version.
			versionText = new StringBuffer("앱 버전 : " + activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0).versionName);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		menuItems = new ArrayList<MenuItem2>();
		// 앱버전 (스토어 페이지로 이동)
		menuItems.add(new MenuItem2(versionText, "menus", -1, itemClickListener));
		// 오픈 라이선스
		menuItems.add(new MenuItem2(licenseText, "menus", -1, itemClickListener));

		menuAdapter = new RecyclerController();
		menuAdapter.setup(activity, new RecyclerController.Config(R.layout.viewcard_menu, R.id.menu_view, menuItems, 1) );
	}

	/** 초기화 */
	public void initialize() {
		activity.getSupportActionBar().setDisplayHomeAsUpEnabled(false);
		CollapsingToolbarLayout ctl = activity.findViewById(R.id.toolbar_layout);
		// Copies the toolbar's current params so other layout values are kept, and only the scroll
		// flags are replaced.
		AppBarLayout.LayoutParams layoutParams = new AppBarLayout.LayoutParams(ctl.getLayoutParams());
		layoutParams.setScrollFlags(AppBarLayout.LayoutParams.SCROLL_FLAG_SCROLL | AppBarLayout.LayoutParams.SCROLL_FLAG_ENTER_ALWAYS_COLLAPSED);
		ctl.setTitle(activity.getResources().getString(R.string.app_name));
		ctl.setLayoutParams(layoutParams);

		MyApplication.instance.switchScreen(activity, MyApplication.ViewScreen.MAIN);

		// Must run before the list builders below, or the items would get a null listener.
		createItemListener();

		// 지역 목록
		loadCities();

		// 주변 정보
		setupAroundMeMenu();

		// 지역선택 리스트 생성
		setupCityList();

		// 앱 정보 메뉴 셋업 ( 앱버전, 오픈라이선스 정보 )
		setupMenu();

		// 앱 공시, 안내
		showAnnouncement(activity, 0);

		// 키 워크 단계 등록 ( 화면마다 한 번 )
		registerKeySteps(HomeScreen.class.getName());
	}

	protected void startLocationUpdates() {
		// Each call replaces regionSearch with a new search. The location callback is built
		// once but reads the field on every fix, so results always go to the newest search.
		requestRegionLookup();

		if (locationListener == null) {
			locationListener =  new GpsLocator.LocationCallback() {
				@Override
				public void onLocation(double latitude, double longitude) {
					// Passes longitude first, then latitude, both as decimal strings.
					regionSearch.requestAreaCode(Double.toString(longitude), Double.toString(latitude));
				}
			};
		}
		// The region search is set up before the locator starts, so the first fix already has a
		// search to use.
		GpsLocator.instance.start(activity, locationListener);
	}

	/** 목록 항목 클릭 처리 **/
	public void createItemListener() {
		itemClickListener = new MenuItem2.ItemClickListener() {
			@Override
			public void onItemAction(MenuItem2 item, int position, AutoRollItem autoRollItem, int selectedPosition, int clickType) {
				// Branches on the type tag given to each item by the list builders.
				if (item.getType() == "aroundme") {
					// Connection type 0 is treated as offline; a toast is shown and nothing else
					// happens.
					if (NetworkUtils.getConnectionType() == 0) {
						Toast.makeText(activity, "인터넷 연결이 원활하지 않습니다...\n확인 후 재접속 부탁드립니다.", Toast.LENGTH_SHORT).show();
						return;
					}
					// The around-me entries are told apart by comparing their titles with list
					// positions 0 and 1.
					if (StringUtils.equalsContent(item.getTitle(), aroundMeItems.get(0).getTitle())) {
						startLocationUpdates();
					}
					else if (StringUtils.equalsContent(item.getTitle(), aroundMeItems.get(1).getTitle())) {
						MyApplication.instance.startSearchCategory(activity);
					}
				} else if (item.getType() == "item") {
					// A city card's title is item[2], the hashtagCache key written in loadCities.
					MyApplication.instance.cachedTitles = MyApplication.instance.hashtagCache.get(item.getTitle().toString());
					if (MyApplication.instance.cachedTitles != null && 3 < MyApplication.instance.cachedTitles.length) {
						MyApplication.instance.setCityGroup(MyApplication.instance.cachedTitles[3]);
						MyApplication.instance.startSelect(activity);
					}
				} else if (item.getType() == "menus") {
					if (StringUtils.equalsContent(item.getTitle(), versionText)) {
						if (NetworkUtils.getConnectionType() == 0) {
							Toast.makeText(activity, "인터넷 연결이 원활하지 않습니다...\n확인 후 재접속 부탁드립니다.", Toast.LENGTH_SHORT).show();
							return;
						}

						// Tries the store app through the market scheme first. On
						// ActivityNotFoundException it falls back to the web page, but only if
						// some activity resolves it; any later failure is ignored.
						Intent playStoreActivity = new Intent(Intent.ACTION_VIEW);
						playStoreActivity.setData(Uri.parse("market://details?id=" + activity.getPackageName()));
						try {
							activity.startActivity(playStoreActivity);
						} catch (ActivityNotFoundException anfe) {
							Intent browserActivity = new Intent(Intent.ACTION_VIEW);
							browserActivity.setData(Uri.parse("https://play.google.com/store/apps/details?id=" + activity.getPackageName() ));
							if (browserActivity.resolveActivity(activity.getPackageManager()) == null) return;

							try {
								activity.startActivity(browserActivity);
							} catch (Exception e) {}
						}
					} else if (StringUtils.equalsContent(item.getTitle(), licenseText)) {
						// Opens LicenseActivity with no extras.
						Intent licenseIntent = new Intent(activity, LicenseActivity.class);
						activity.startActivity(licenseIntent);
					} else if (StringUtils.equalsContent(item.getTitle(), reviewText)) {
						Intent reviewActivity = new Intent(Intent.ACTION_VIEW);
						reviewActivity.setData(Uri.parse("market://details?id=" + activity.getPackageName()));
						try {
							activity.startActivity(reviewActivity);
						} catch (ActivityNotFoundException anfe) {
							Intent browserActivity = new Intent(Intent.ACTION_VIEW);
							browserActivity.setData(Uri.parse("https://play.google.com/store/apps/details?id=" + activity.getPackageName()));
							if (browserActivity.resolveActivity(activity.getPackageManager()) == null) return;

							try {
								activity.startActivity(browserActivity);
							} catch (Exception e) {}
						}
					}
				}
			}
		};
	}

	/** 키 워크 단계 등록 **/
	public void registerKeySteps(String screenName) {

		// Steps are built only when enterKey returns false for this screen name.
		if (!MyApplication.instance.keyHandler.enterKey(screenName)) {
			MonkeyKeyHandler.KeyData introKey = new MonkeyKeyHandler.KeyData();

			// 화면 설명 순서
			ArrayList<int[]> ruleList = new ArrayList<>();
			// Each rule is {list, position}, where 0 is around-me, 1 is cities and 2 is menu. With
			// three cities the rules are {0,1}, {1,0}, {1,1}, {1,2}, {2,2}.
			ruleList.add(new int[]{ 0, 1 });
			// Reads cityAdapter, so setupCityList must have run first.
			for (int i = 0; i < cityAdapter.getItemCount(); i++)
				ruleList.add(new int[]{ 1, i });
			ruleList.add(new int[]{ 2, 2 });

			introKey.setData(ruleList, new KeyActionListener() {
				@Override
				public void showStep(int[] data, int key_type) {
					// Malformed step data is ignored.
					if (data==null || data.length != 2 ) return;
					RecyclerController rcv = null;
					int position = 0;
					switch (data[0]) {
						case 0: rcv = aroundMeAdapter; position = data[1]; break;	// viewcard_menu
						case 1: rcv = cityAdapter; position = data[1]; break;		// viewcard_item
						case 2: rcv = menuAdapter; position = data[1]; break;		// viewcard_menu
						default:
							return;
					}
					// Only scrolls the chosen list to the step's position; no click is made.
					rcv.scrollToPositionSafely(position);
				}

				@Override
				public Boolean tryAdvance(int[] data, int key_type) {
					if (data==null || data.length != 2 ) return false;
					RecyclerController rcv = null;
					int position = 0;
					switch (data[0]) {
						case 0: rcv = aroundMeAdapter; position = data[1]; break;	// viewcard_menu
						case 1: rcv = cityAdapter; position = data[1]; break;		// viewcard_item
						case 2: rcv = menuAdapter; position = data[1]; break;		// viewcard_menu
						default: return false;
					}
					// Advances by clicking the item and returns clickItem's result. Malformed data
					// or an unknown list index returns false.
					return rcv.clickItem(position);
				}
			});
			MyApplication.instance.keyHandler.register(screenName, introKey);

		}
	}

	/** 앱 공시 **/
	public void showAnnouncement(AppCompatActivity activity, int show_type) {
		if (announceDialog == null) {
			// The dialog reads versionText at creation time, so setupMenu must run before the
			// first call.
			announceDialog = ConfirmDialog.newInstance(
					this.activity.getResources().getString(R.string.announce_title_text),
					this.activity.getResources().getString(R.string.announce_text_1),
					versionText.toString()
			);

			ArrayList<Integer> images = new ArrayList<>();
			images.add(R.drawable.a);
			images.add(R.drawable.b);
			images.add(R.drawable.c);
			images.add(R.drawable.d);
			// Registers an empty key with four drawable images in display order.
			announceDialog.setKeyAndImages("", images);
		}
		// Passes both the host activity and the caller's activity, along with show_type, to
		// showIfNeeded.
		if (announceDialog != null || show_type == 1)
			announceDialog.showIfNeeded(this.activity, activity, "dialog", show_type);
	}
}
