package com.pelvito.core;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pelvito.core.adapter.NavigationDrawerAdapter;
import com.pelvito.core.core.database.SQLDataBase;
import com.pelvito.core.core.database.SQLMenu;
import com.pelvito.core.core.helpers.ESTADO_INSTALACION;
import com.pelvito.core.core.helpers.Helpers;
import com.pelvito.core.core.helpers.HelpersPreference;
import com.pelvito.core.core.helpers.HelpersSQL;
import com.pelvito.core.core.ws.RestTask;
import com.pelvito.core.core.ws_enumerados.WS_Code;
import com.pelvito.core.core.ws_enumerados.WS_TipoItemMenu;
import com.pelvito.core.interfaces.UpdateNAvisosInterface;
import com.pelvito.core.interfaces.UpdateStartInterface;
import com.pelvito.core.model.data.CategoryData;
import com.pelvito.core.model.data.CategoryItemData;
import com.pelvito.core.model.data.CityHallData;
import com.pelvito.core.model.data.DrawerData;
import com.pelvito.core.model.data.MenuData;
import com.pelvito.core.model.data.MenuItemData;
import com.pelvito.core.model.data.ParamsData;
import com.pelvito.core.model.data.ServiceData;
import com.pelvito.core.model.data.ServiceItemData;
import com.pelvito.core.modules.categories.CategoriasFragmentNewDesign;
import com.pelvito.core.modules.services.ServicesFragment;
import com.pelvito.core.modules.settings.SettingsFragment;
import com.pelvito.core.modules.urlmenu.UrlMenuFragment;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

import me.everything.android.ui.overscroll.OverScrollDecoratorHelper;

import net.sqlcipher.database.SQLiteDatabase;

public class MainActivity extends ActivityBase implements UpdateNAvisosInterface, UpdateStartInterface {
	
	/**
	 * Intent extra key for the boolean that marks a launch from a notification.
	 */
	public static final String __NOTIFICACION__ = "Notificaci\u00f3n";
	
    private NavigationDrawerAdapter mAdapter;
    private RecyclerView mRecyclerView;

    private ActionBarDrawerToggle drawerToggle;
    
	/*
	 * Estrutura con la información del menú
	 */
	private String[] TITLES;
	private String[] ICONS;
	private String[] URLS;
	private WS_TipoItemMenu[] TYPES;
	private int[] IDITEMSMENU;
	
	/*
	 * Control de estado del menu lateral
	 */
    private boolean menuLateralAbierto = false;
        
    /*
     * Control para cuando se selecciona la misma posición del menú
     */
    private boolean mSamePosition = true;
    
    /*
     * Control de posición del menuLateral
     */
    private int posicionItemMenuIzquierdo;
    
    /*
     * Gestor de notificaciones activas
     */
	public static NotificationManager notificationManager;
	
	/*
	 * Componente raiz
	 */
	public static Context appContext;
			
	/*
	 * Booleano para controlar si debemos abrir Alertas
	 */
	public static boolean notificationMunicipy = false;
	
	/*
	 * Fragment manager para gestionar los fragment
	 */
    public static FragmentManager fragmentManager;
    
    /*
     * Identificador del fragment seleccionado actualmente
     */
    public static String selectedFragmentTag;
    
    static Bundle savedInstanceState;
            	
	/*
	 * Id Categoria seleccionada (si es -1 no hay ninguna categoria seleccionada)
	 */
    public static int idCategorySelected;
       
    /*
     * Drawer layout
     */
    public static DrawerLayout menuLateral;
    
    /*
     * Variable con la última url a mostrar
     */
    public static String urlToShow;
    
    /*
     * Variable con el título del servicio principal
     */
    public static String descMain;
    
    /*
     * Variable con el título del servicio de configuración
     */
    public static String descSettings;
        
    private MainOperation mainOperation;
    
    /*
     * La Activity en principal
     */
	public static Activity mainActivity;

	private Toolbar toolbar;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		try {
			// SQLCipher native libraries must be loaded before any encrypted database is opened. A
			// failure is only logged.
			SQLiteDatabase.loadLibs(getApplicationContext());

		}
		catch (Exception ex){
			Log.i("DBError",ex.getMessage());
		}
		
		
		// Registered before the background task starts, so start updates reach this activity.
		// Cleared in onDestroy.
		RestTask.getInstance(getApplicationContext()).setUpdateStartMunicipyInterface(this);
		
		MainActivity.savedInstanceState = savedInstanceState;
				
		MainActivity.mainActivity = this;
			
		//ACTUALIZAMOS EL IDIOMA DE TODOS LOS MENSAJES EN FUNCIÓN DE LA CONFIGURACION DE LA APP
		Helpers.getInstance().asignarIdiomaLocale(getApplicationContext(), HelpersPreference.getInstance().retrieveInstallationLanguage(getApplicationContext()));

		setContentView(R.layout.activity_main);

		mRecyclerView = findViewById(R.id.RecyclerView); // Assigning the RecyclerView Object to the xml View
		LinearLayoutManager manager = new LinearLayoutManager(this);
		mRecyclerView.setLayoutManager(manager);
		OverScrollDecoratorHelper.setUpOverScroll(mRecyclerView,OverScrollDecoratorHelper.ORIENTATION_VERTICAL);
		
        mSamePosition = true;
        // -1 means no category is selected.
        idCategorySelected = -1;
    	descMain = "";
    	descSettings = "";
    	urlToShow = "";
    	selectedFragmentTag="";
    	
    	//INICIALIZAMOS EL CITY HALL ID Y DESC
		HelpersPreference.getInstance().storeIdCityHallSelected(-1, getApplicationContext());
		HelpersPreference.getInstance().storeDescCityHallSelected("", getApplicationContext());

		toolbar = findViewById(R.id.tool_bar);

		actualizarColorActionBarYMenu();
		
		setSupportActionBar(toolbar);

		// Only KitKat is padded by the status bar height. getStatusBarHeight returns 0 if the
		// system dimension is not found.
		if (Build.VERSION.SDK_INT==Build.VERSION_CODES.KITKAT){

			toolbar.setPadding(0,getStatusBarHeight(),0,0);

		}

		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
				
		if(savedInstanceState!=null){
			
  	       idCategorySelected = savedInstanceState.getInt("idCategorySelected");
		   //LEEMOS EL CITY HALL ID Y DESC
		   HelpersPreference.getInstance().storeIdCityHallSelected(savedInstanceState.getInt("idCityHallChangeSelected"), getApplicationContext());
		   HelpersPreference.getInstance().storeDescCityHallSelected(savedInstanceState.getString("descCityHallChangeSelected"), getApplicationContext());
		   selectedFragmentTag = savedInstanceState.getString("SelectedFragmentTag");
		   
        }
		
		//COMPROBAMOS SI PROCEDO DE UNA NOTIFICACION
		Bundle extras = getIntent().getExtras();
		if (extras != null) {			
			notificationMunicipy = extras.getBoolean(__NOTIFICACION__);				
			// notificationMunicipy is set on the line above, and the adapter does not exist yet in
			// onCreate, so this resolves to the fallback index: 1 when the notification flag is
			// true, 0 when it is false.
			posicionItemMenuIzquierdo = getPositionItemMenuSegunTipo(WS_TipoItemMenu.TIPO_ITEM_MENU_ALERTAS);			
		}
		else{
			notificationMunicipy = false;
			posicionItemMenuIzquierdo = getPositionItemMenuSegunTipo(WS_TipoItemMenu.TIPO_ITEM_MENU_CATEGORIAS);
		}
		
        // Execute MAIN background task
        mainOperation = new MainOperation(); 
		// The task runs on the shared serial executor, so it starts only after any earlier serial
		// tasks have finished.
		mainOperation.executeOnExecutor(AsyncTask.SERIAL_EXECUTOR);
		
		RestTask.getInstance(getApplicationContext()).setUpdateNAvisosInterface(this);
	        		
	}

    public int getStatusBarHeight() {
        int result = 0;
        int resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            result = getResources().getDimensionPixelSize(resourceId);
        }
        return result;
    }
	
	@Override
	public void onStart(){
		super.onStart();
		// Rebinds the drawer items on return so changes made while stopped, such as the alert
		// badge, are shown.
		if (mAdapter!=null)
			mAdapter.notifyDataSetChanged();
	}

	 @Override
	 public boolean onOptionsItemSelected(MenuItem item) {
	        // Activa el drawer toggle si click en el item
	        if (item.getItemId() == android.R.id.home) {
	        	if (menuLateralAbierto){
	        		menuLateral.closeDrawers();
	        	}
	        	else {
	        		// Get number of Notifications
	        		RestTask.getInstance(getApplicationContext()).sendUpdateNAvisos();
	        		menuLateral.openDrawer(Gravity.START);
	        	}	                
	            
	        }    	    	

	        return super.onOptionsItemSelected(item);
	 }
	 
	@Override
	public void updateNAvisos(int errorCode, String errorDesc, int nAvisos) {
		// The badge is refreshed only on success (error code 0). Other codes leave it as it was.
		if (errorCode == WS_Code.WS_CODE_OK){
			//Actualizar badge alertas
			actualizarBadgeAlertas();
		}
		
	}

    private boolean serviciosVisibles(){
		return getSupportFragmentManager().findFragmentByTag(selectedFragmentTag) instanceof ServicesFragment;
	}
	
	@Override
	public void onBackPressed() {
		
		//Si no estoy en categorías y hay elección de 1 nivel vuelvo a categorías
		if (getSupportFragmentManager().findFragmentByTag("Categories") instanceof CategoriasFragmentNewDesign || HelpersPreference.getInstance().retrieveParamWithCat(getApplicationContext())!=1 ){
			super.onBackPressed();
		}
		else {
			//marcar item menu correspondiente a categorias	
			seleccionarItemMenuSegunTipo(WS_TipoItemMenu.TIPO_ITEM_MENU_CATEGORIAS);
			replaceFrameContainer("Categories");
			menuLateral.closeDrawers();
			idCategorySelected = -1;	
			urlToShow = "";
			posicionItemMenuIzquierdo = getPositionItemMenuSegunTipo(WS_TipoItemMenu.TIPO_ITEM_MENU_CATEGORIAS);
		}
		
	}
			
    @Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Check which request we're responding to
		if (requestCode == ServicesDetailActivity.REQUEST_CODE) {
			// Make sure the request was successful
			if (resultCode == RESULT_OK) {
				reloadMenu(true);
			}
		}

		// Every activity result is also forwarded to the fragment currently showing. A detail
		// screen's result with RESULT_OK rebuilds the menu first.
		Fragment current = getSupportFragmentManager().findFragmentByTag(selectedFragmentTag);
		if (current!=null){
			current.onActivityResult(requestCode, resultCode, data);
		}					
    }
    
    public void replaceFrameContainer(String tag) {
    	
    	fragmentManager = getSupportFragmentManager();
		
		selectedFragmentTag = tag;
		
		// The tag is recorded even when the container is missing or the tag matches no case. In
		// those cases no fragment is replaced.
		if (findViewById(R.id.act_main_frame_container) != null) { // contenedor en res/layout/activity_main			 
			//El contenedor está en el layout usado 
			Fragment fragment = null;
			
			switch (tag){
			case "Categories":
				fragment = new CategoriasFragmentNewDesign();
				break;
			case "Services":
				fragment = new ServicesFragment();
                break;
			case "Settings":
				fragment = new SettingsFragment();
                break;
			case "UrlMenu":
				fragment = new UrlMenuFragment();
	        	break;
			case "Offline":
				fragment = new OfflineFragment();
	        	break;
			}
			
			// En caso de que tengamos que crear el fragment, lo cargamos
			if (fragment!=null){
				FragmentTransaction ft = fragmentManager.beginTransaction();
				// Asignamos el fragment resultante con el tag que debe ir
				ft.replace(R.id.act_main_frame_container, fragment,selectedFragmentTag);
				// Se le añade a 'la pila de la vista'
				ft.addToBackStack(null);
				// Y Confirmamos la transaccion
				ft.commitAllowingStateLoss();				
			}
			
		}
					
	}
    
    public void resetearNotificaciones(){

    	// Notifications are cleared only while the alerts item is selected and the stored count is
    	// above zero.
    	if (TYPES!=null && TYPES[posicionItemMenuIzquierdo] == WS_TipoItemMenu.TIPO_ITEM_MENU_ALERTAS){    		
    		if (HelpersPreference.getInstance().retrieveNotifications(getApplicationContext())>0)
        		HelpersPreference.getInstance().clearAllNotificationsSystem(appContext);
    	}
    	
    }
	
	private void actualizarBadgeAlertas(){
		if (mRecyclerView!=null && mRecyclerView.getAdapter()!=null)
			mRecyclerView.getAdapter().notifyItemChanged(getPositionItemMenuSegunTipo(WS_TipoItemMenu.TIPO_ITEM_MENU_ALERTAS));
	}

	/**
	 * The position includes the drawer header, so menu index = position - 1. For example, tapping
	 * item 2 gives displayView(3) and posicionItemMenuIzquierdo 2. This method never loads a
	 * fragment itself. It clears mSamePosition, and the load happens in onDrawerClosed once the
	 * drawer finishes closing.
	 */
	public void displayView(int position) {
		
		mSamePosition = true;
    	
		//Si selecciono la misma página, no debo cambiar
		if (posicionItemMenuIzquierdo != position-1 || serviciosVisibles()
				|| (position-1==getPositionItemMenuSegunTipo(WS_TipoItemMenu.TIPO_ITEM_MENU_ALERTAS) && HelpersPreference.getInstance().retrieveNotifications(getApplicationContext())>0)){
        	// The same item is reopened when services are showing, or when it is the alerts item
        	// with pending notifications, so those screens get refreshed.
        	mSamePosition = false;
        	posicionItemMenuIzquierdo = position-1;
        	
        	Fragment currentFragment = getSupportFragmentManager().findFragmentById(R.id.act_main_frame_container);
            if (currentFragment != null) {
                getSupportFragmentManager().beginTransaction().hide(currentFragment).commit();
            }
            
        }

		menuLateral.closeDrawers();
    }

    // When using the ActionBarDrawerToggle, you must call it during
    // onPostCreate() and onConfigurationChanged()...
    // This syncs the hamburger to the arrow when drawer opens
    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
    	            
        super.onPostCreate(savedInstanceState);
        
        // Sync the toggle state after onRestoreInstanceState has occurred.        
        if (drawerToggle!=null)
        	drawerToggle.syncState();

    }
    
    @Override
    public void setTitle(CharSequence title) {
    	super.setTitle(title);

		if (toolbar!=null){
				toolbar.setTitle(title);
		}
    	
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        if (drawerToggle!=null)
        	drawerToggle.onConfigurationChanged(newConfig);

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregistering keeps later start callbacks from reaching a destroyed activity.
        RestTask.getInstance(getApplicationContext()).setUpdateStartMunicipyInterface(null);
                
        // The background task is cancelled if it is still pending or running when the activity
        // goes away.
        if ((mainOperation!=null) && (mainOperation.getStatus() != AsyncTask.Status.FINISHED)) {
        	mainOperation.cancel(true);
        }  

        if (notificationManager!=null)
        	notificationManager.cancel(0);
    }
    
    @Override
    protected void onPause() {
        super.onPause();     
    }
    
	public void itemClick(String itemSelected, int position)
    {  	
		this.setTitle(itemSelected);
		
		//VOLVEMOS A INICIALIZAR EL CITY HALL ID Y DESC
		HelpersPreference.getInstance().storeIdCityHallSelected(-1, getApplicationContext());
		HelpersPreference.getInstance().storeDescCityHallSelected("", getApplicationContext());
    	
		// Add 1 to position because the *DrawerLayout has a header*
		this.displayView(position + 1);
    }

    public void recargarFragment(String tag){
    	try {    		
            Fragment frg = getSupportFragmentManager().findFragmentByTag(tag);
            final FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
            // Detaching and reattaching recreates the fragment's view. Any exception, including no
            // fragment for the tag, leaves things unchanged.
            ft.detach(frg);
            ft.attach(frg);
            ft.commit();
    	}
    	catch (Exception e){
    		
    	}
    }    
            
    /**
     * These keys must match the ones read in onCreate and onRestoreInstanceState.
     */
    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
    	// Always call the superclass so it can save the view hierarchy state
    	super.onSaveInstanceState(savedInstanceState);
    	// Save the user's current state
    	savedInstanceState.putInt("idCategorySelected", idCategorySelected);
    	//GUARDAMOS EL CITY HALL ID Y DESC
    	savedInstanceState.putInt("idCityHallChangeSelected", HelpersPreference.getInstance().retrieveIdCityHallSelected(getApplicationContext()));  
    	savedInstanceState.putString("descCityHallChangeSelected", HelpersPreference.getInstance().retrieveDescCityHallSelected(getApplicationContext())); 
    	savedInstanceState.putString("SelectedFragmentTag", selectedFragmentTag);
    }    
    
    @Override
	public void onRestoreInstanceState(Bundle savedInstanceState) {

		// Always call the superclass so it can restore the view hierarchy
		super.onRestoreInstanceState(savedInstanceState);
		
		// Restore state members from saved instance
		idCategorySelected = savedInstanceState.getInt("idCategorySelected");     
		//LEEMOS EL CITY HALL ID Y DESC
		HelpersPreference.getInstance().storeIdCityHallSelected(savedInstanceState.getInt("idCityHallChangeSelected"), getApplicationContext());
		HelpersPreference.getInstance().storeDescCityHallSelected(savedInstanceState.getString("descCityHallChangeSelected"), getApplicationContext());
		selectedFragmentTag = savedInstanceState.getString("SelectedFragmentTag");

	}

    public void toggleRightDrawer(boolean activate){
    	
    	if (activate){
    		// If the left drawer is open, this closes it instead of opening the right one.
    		if (menuLateralAbierto){
    			menuLateral.closeDrawer(Gravity.START);
    		}
    		else{
    			menuLateral.openDrawer(Gravity.END);
    		}
    	}
    	else{
    		 menuLateral.closeDrawer(Gravity.END);
    	} 	    	

    }
    
    /*
     * Ocultar teclado
     */
    public void ocultarTeclado(){   
    	
		View view = MainActivity.this.getCurrentFocus();
		if (view != null) {
			InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(view.getWindowToken(), 0);			
		}
    	    	
    }
    
    
	public void loadTitle(){
		// A null TITLES array gives an empty title.
		setTitle(TITLES == null?"":TITLES[posicionItemMenuIzquierdo]);
	}
	
    private void openOptionDrawer() {
    	
    	if (TYPES ==null)
    		return;
    	
    	switch (TYPES[posicionItemMenuIzquierdo]){
			case TIPO_ITEM_MENU_URL:			
			     //ACTUALIZAMOS LA URL a cargar
				 urlToShow = URLS[posicionItemMenuIzquierdo];
			     replaceFrameContainer("UrlMenu");
			     break;
			case TIPO_ITEM_MENU_CATEGORIAS:
				//ACTUALIZAMOS EL TIPO DE CATEGORÍA A CARGAR
				if (HelpersPreference.getInstance().retrieveParamWithCat(getApplicationContext()) == 1)
			   	    replaceFrameContainer("Categories");
				else
					replaceFrameContainer("Services");
			    break;
			case TIPO_ITEM_MENU_ALERTAS:
				//ACTUALIZAMOS LA URL DE NOTIFICACIONES A CARGAR
				urlToShow = HelpersPreference.getInstance().retrieveUrlNotifications(getApplicationContext());    	    	        
			    replaceFrameContainer("UrlMenu");
	                break;		
			case TIPO_ITEM_MENU_CONFIG:
    	    	replaceFrameContainer("Settings");    	    
        	    break;    		    		
			default: 
				
			break;
    	};
      }
	
	private void actualizarColorActionBarYMenu(){
		
		if (toolbar!=null){
			// Color.parseColor throws IllegalArgumentException if the stored color string is not
			// in a recognised format.
			int rgb = Color.parseColor(HelpersPreference.getInstance().retrieveParamColor(getApplicationContext()));

			toolbar.setBackgroundColor(rgb);

			RelativeLayout drawer = findViewById(R.id.act_main_navigation_left_drawer);
			drawer.setBackgroundColor(rgb);
			// Only the drawer body gets the transparency from resources; the header and footer
			// stay opaque.
			drawer.getBackground().setAlpha(getResources().getInteger(R.integer.transparency_menu));

			//CABECERA Y FOOTER SIN TRANSPARENCIA
			findViewById(R.id.headerDrawer).setBackgroundColor(rgb);
			findViewById(R.id.footerDrawer).setBackgroundColor(rgb);

		}


	}
	
	 /*
     * Recarga del menú lateral izquierdo
     */
    public void reloadMenu(boolean isMain){

        DrawerData[] menu = new SQLMenu(getApplicationContext()).readAllMenuDrawer(HelpersPreference.getInstance().retrieveInstallationLanguage(getApplicationContext()));

        if (menu!=null){
        	 // The five arrays are parallel: the same index describes the same menu entry. If the
        	 // menu read returns null, they keep their previous contents.
        	 TITLES = new String[menu.length];
             ICONS = new String[menu.length];
             URLS = new String[menu.length];
             TYPES = new WS_TipoItemMenu[menu.length];
             IDITEMSMENU = new int[menu.length];
             for (int i=0; i<menu.length;i++){
            	 TITLES[i]=menu[i].getTitle();
            	 ICONS[i]=menu[i].getIcon();            	
            	 URLS[i]=menu[i].getUrl();
            	 TYPES[i]=WS_TipoItemMenu.fromValue(menu[i].getType());
            	 IDITEMSMENU[i]=menu[i].getIdMenu();
            	    
            	 //RETRIEVE DESCRIPTION MAIN AND SETTINGS SERVICES
            	 switch (menu[i].getType()){            	 
            	 // Raw type 1 supplies the main service title and type 3 supplies the settings
            	 // title. All other types are ignored here.
            	 case 1:
            		 descMain = menu[i].getTitle();
            		 break;            	 
            	 case 3:
            		 descSettings = menu[i].getTitle();
            		 break;
            	 }            	 
             }
             
             if (mAdapter!=null)
            	 mRecyclerView.setAdapter(mAdapter);             
        }
        
        // reloadMenu is also called from doInBackground, so the header title and logo are set on
        // the UI thread.
        runOnUiThread(new Runnable() {

    		@Override
    		public void run() {
    			TextView titleHeader = findViewById(R.id.titleMenuLeftHeader);
    			titleHeader.setText(HelpersPreference.getInstance().retrieveInstallationMunDesc(getApplicationContext()));
    			Picasso.with(appContext).load(HelpersPreference.getInstance().retrieveParamLogo(getApplicationContext())).
    				fit().centerInside().placeholder(R.drawable.ic_escudo).into(((ImageView) findViewById(R.id.imageMenuLeftHeader)));
    		}
        });
                
		mRecyclerView.setHasFixedSize(true);

		if (mAdapter==null)
			mAdapter = new NavigationDrawerAdapter(); 
                
        mAdapter.actualizarInfoItemsMenu(TITLES, ICONS, TYPES, IDITEMSMENU , isMain, getApplicationContext());                
              
	}
    
    private int getPositionItemMenuSegunTipo(WS_TipoItemMenu tipo){
    	if (mRecyclerView!=null && mAdapter!=null && TYPES != null && TYPES.length > 0){
    		for (int i=0; i<TYPES.length; i++){    			
    			if (TYPES[i]==tipo)
    				return i;    			
    		}
    	}
    	
    	// Until reloadMenu has read a menu and built the adapter, or when no entry has the requested
    	// type, this fallback is used: index 1 while a notification is being handled, otherwise 0.
    	// Callers that depend on it must update notificationMunicipy first.
    	return notificationMunicipy? 1 : 0;
    }
    
    public void seleccionarItemMenuSegunTipo(WS_TipoItemMenu tipo){
    	
    	if (mAdapter!=null && IDITEMSMENU != null){
    		// The adapter marks its selection by menu id, not by position. The index from the type
    		// lookup is converted through IDITEMSMENU.
    		mAdapter.idItemMenuSeleccionado = IDITEMSMENU[getPositionItemMenuSegunTipo(tipo)];
    		mAdapter.notifyDataSetChanged();
    	}
    }

	@Override
    protected void onNewIntent(Intent intent)
    {
        super.onNewIntent(intent);        
                
        // Re-open items menu left Drawer
        Bundle extras = intent.getExtras();
        if (extras != null) {            
            // The index is looked up before notificationMunicipy is updated from the new intent,
            // so when the fallback applies it reflects the previous flag value.
            posicionItemMenuIzquierdo = getPositionItemMenuSegunTipo(WS_TipoItemMenu.TIPO_ITEM_MENU_ALERTAS);
            notificationMunicipy = extras.getBoolean(__NOTIFICACION__);
               	
            if (notificationMunicipy){
            	//INICIALIZAMOS EL CITY HALL ID Y DESC
        		HelpersPreference.getInstance().storeIdCityHallSelected(-1, getApplicationContext());
        		HelpersPreference.getInstance().storeDescCityHallSelected("", getApplicationContext());
        		Fragment currentFragment = getSupportFragmentManager().findFragmentById(R.id.act_main_frame_container);
                if (currentFragment != null) {
                	getSupportFragmentManager().beginTransaction().hide(currentFragment).commit();                	
                }
                
            	loadTitle(); 
            	openOptionDrawer();
            	seleccionarItemMenuSegunTipo(WS_TipoItemMenu.TIPO_ITEM_MENU_ALERTAS);
            }      
        }
        else{
        	posicionItemMenuIzquierdo = getPositionItemMenuSegunTipo(WS_TipoItemMenu.TIPO_ITEM_MENU_CATEGORIAS);
        	notificationMunicipy = false;
        }
         
 
    }

	@Override
	public void updateStart(int errorCode, String errorDesc, ParamsData paramsData,
							ArrayList<CityHallData> cityHallDatas, ArrayList<MenuData> menuDatas,
							ArrayList<MenuItemData> menuItemDatas, ArrayList<CategoryData> categoryDatas,
							ArrayList<CategoryItemData> categoryItemDatas, ArrayList<ServiceData> serviceDatas,
							ArrayList<ServiceItemData> serviceItemDatas) {

		if (errorCode!=WS_Code.WS_CODE_OK){

			switch (errorCode){

				// For these two codes, all local tables are wiped, the installation state is set
				// back to the city hall step, and the app restarts at LoadingActivity. Other error
				// codes are ignored.
				case WS_Code.WS_CODE_ERROR_INVALID_ID_INSTALLATION:
				case WS_Code.WS_CODE_ERROR_INVALID_ID_CITY_HALL:

					SQLDataBase sqlDb = new SQLDataBase(this);
					sqlDb.deleteAllDataTables(true);

					HelpersPreference.getInstance().storeEstadoInstalacion(ESTADO_INSTALACION.__INSTALLATION_GET__, appContext);

					startActivity(new Intent(getApplicationContext(),
							LoadingActivity.class));

					finish();

					break;

				default:
					break;

			}

		}
		else{

			//INICIO ACTUALIZACION DE DATOS
			HelpersSQL.getInstance().saveParamsData(paramsData,getApplicationContext(),true);
			HelpersSQL.getInstance().updateCityHallData(cityHallDatas, getApplicationContext());
			HelpersSQL.getInstance().updateMenuData(menuDatas,getApplicationContext());
			HelpersSQL.getInstance().updateMenuItemData(menuDatas,menuItemDatas,getApplicationContext());
			HelpersSQL.getInstance().updateCategoryData(categoryDatas, getApplicationContext());
			HelpersSQL.getInstance().updateCategoryItemData(categoryDatas, categoryItemDatas, getApplicationContext());
			HelpersSQL.getInstance().updateServiceData(serviceDatas,1,getApplicationContext());
			HelpersSQL.getInstance().updateServiceItemData(serviceDatas, serviceItemDatas, getApplicationContext());

			// The menu is rebuilt only after every table has been updated, so the drawer reads the
			// new data.
			reloadMenu(true);

			if (mAdapter != null)
				mRecyclerView.setAdapter(mAdapter);

			//ACTUALIZACION DE FRAGMENTOS
			if (getSupportFragmentManager().findFragmentByTag("Categories")!=null && getSupportFragmentManager().findFragmentByTag("Categories").getView()!=null){
				((CategoriasFragmentNewDesign)getSupportFragmentManager().findFragmentByTag("Categories")).actualizarCategorias();
			}

			if (getSupportFragmentManager().findFragmentByTag("Services")!=null && getSupportFragmentManager().findFragmentByTag("Services").getView()!=null){
				((ServicesFragment)getSupportFragmentManager().findFragmentByTag("Services")).actualizarCategoriasYServicios();
			}

		}
		
	}
	
	public void setRigthDrawer(boolean isEnabled){
		if (menuLateral == null)
			menuLateral = findViewById(R.id.DrawerLayout);
		
		// Disabling locks only the END drawer closed; the START drawer is left unchanged.
		if (!isEnabled)
			menuLateral.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED, Gravity.END);
		else
			menuLateral.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED, Gravity.END);
		
		//Crear listener para el DrawerLayout (ocultar teclado al mover el drawer)
		menuLateral.addDrawerListener(new DrawerLayout.DrawerListener() {					
			
			@Override
			public void onDrawerStateChanged(int newState) {
				// The keyboard is hidden as soon as the drawer starts moving to open or closed.
				if (newState == DrawerLayout.STATE_SETTLING)
					ocultarTeclado();			
			}
			
			@Override
			public void onDrawerSlide(@NonNull View drawerView, float slideOffset) {				
				
			}

			@Override
			public void onDrawerOpened(@NonNull View drawerView) {
				
			}

			@Override
			public void onDrawerClosed(@NonNull View drawerView) {
				
			}
		});		
	}
	
    private class MainOperation extends AsyncTask<String, Integer, String> {

		@Override
		protected void onPreExecute() {
		}

		@Override
		protected String doInBackground(String... params) {

			//Init Static context
			appContext = getApplicationContext();

			//Recarga los menus de android			
			reloadMenu(true);
			
			publishProgress(0);
			
			return null;
		}

		/**
	     * Llamado cuando se actualiza el progreso. Recibe el valor
	     * que se haya pasado a publishProgress.
	     *
	     * @param valores El valor que es pasado por el método publishProgress()
	     */
		@Override
	    protected void onProgressUpdate(Integer... valores) {
	        // Asignamos el adapter para que se muestre el menú.
	        switch (valores[0]){  
                case 0:  
                	if (mAdapter!=null)
                		mRecyclerView.setAdapter(mAdapter);                    
                    break;
	        };	
	    }

		@Override
		protected void onPostExecute(String result) {
			// An empty tag means nothing was restored from saved state, so the default menu item
			// is opened. Otherwise the fragment that was showing is rebuilt from its tag.
			if ("".equals(selectedFragmentTag)){
				//CARGAMOS EL MENU DE ACUERDO CON LA POSICION DEL MENU POR DEFECTO
				openOptionDrawer();				
			}			
			else{
				replaceFrameContainer(selectedFragmentTag);
			}
			
			loadTitle();
					
			// The drawer and its toggle are only created here, after the background task
			// completes. This is why onPostCreate and onConfigurationChanged check drawerToggle
			// for null.
			menuLateral = findViewById(R.id.DrawerLayout);

			drawerToggle = new ActionBarDrawerToggle(MainActivity.this, menuLateral, R.string.app_name,
					R.string.app_name) {

				/**
				 * Llamado cuando se ha abierto un drawer.
				 */
				@Override
				public void onDrawerOpened(View drawerView) {
					super.onDrawerOpened(drawerView);
					menuLateralAbierto = true;
					invalidateOptionsMenu();
				}

				/**
				 * Llamado cuando se ha cerrado un drawer.
				 */
				@Override
				public void onDrawerClosed(View drawerView) {
					menuLateralAbierto = false;					
					// onDrawerClosed only forwards to the toggle and opens the selected option
					// after displayView has chosen a new item. The flag is then reset, so a later
					// close with no selection loads nothing.
					if (!mSamePosition){						
						super.onDrawerClosed(drawerView);
						
						openOptionDrawer();
					}
					mSamePosition = true;
					invalidateOptionsMenu();
				}
			};

			// Set the drawer toggle as the DrawerListener
			// Reemplaza al botón de toggle por la imagen
			drawerToggle.setHomeAsUpIndicator(R.drawable.ic_action_menu);
            //Quitamos que aparezca el indicador del drawer
			drawerToggle.setDrawerIndicatorEnabled(false);

			menuLateral.addDrawerListener(drawerToggle);					
			
			drawerToggle.syncState();
			// invalidateOptionsMenu() compels a redraw of the actionbar
			menuLateralAbierto = false;
			invalidateOptionsMenu();
			
			if (notificationMunicipy){
				seleccionarItemMenuSegunTipo(WS_TipoItemMenu.TIPO_ITEM_MENU_ALERTAS);
			}							
		}				
	}		
}
