/*
 * Main screen of a task manager. It shows three task lists (to do, doing, done) in a swipeable
 * pager that stays in step with action-bar tabs. Its options menu opens dialogs for ordering,
 * notification sounds, help and info, and for exporting, importing or deleting a text file of
 * tasks on external storage. onCreate builds the tabs and two slide animations, and onResume
 * attaches the adapter and refreshes the count on each tab. Static fields let other classes call
 * actualizarNumerosTareas and goToPlayStore without an instance. File actions first pass
 * tienePermisosEscritura, and when permission must be asked, onRequestPermissionsResult resumes
 * them by request code.
 */
package info.syviren.taskspremium;

import android.Manifest;
import android.app.ActionBar;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.FragmentTransaction;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.appwidget.AppWidgetManager;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import info.syviren.taskspremium.activities.CrearTareaActivity;
import info.syviren.taskspremium.buscar.BuscarActivity;
import info.syviren.taskspremium.database.AccesoTareas;
import info.syviren.taskspremium.database.Tarea;
import info.syviren.taskspremium.database.TareasCursorAdapter;
import info.syviren.taskspremium.fragments.Haciendo;
import info.syviren.taskspremium.fragments.Hecho;
import info.syviren.taskspremium.fragments.PorHacer;
import info.syviren.taskspremium.notifications.MiBroadcastReceiver;
import info.syviren.taskspremium.utilities.Fecha;
import info.syviren.taskspremium.utilities.MiToast;
import info.syviren.taskspremium.utilities.Preferencias;
import info.syviren.taskspremium.utilities.ReproductorDeSonidos;
import info.syviren.taskspremium.widget.TasksWidget;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.Locale;

public class MainActivity extends FragmentActivity implements ActionBar.TabListener
{
  /**
   * Set to true in onStart and false in onStop. actualizarNumerosTareas does nothing while it is
   * false, so static callers never touch the tabs of a stopped activity.
   */
  public static boolean _activa=false;
  /**
   * Assigned in onCreate. Tabs 0, 1 and 2 of this bar carry the counts written by
   * actualizarNumerosTareas.
   */
  public static ActionBar _actionBar;
  /**
   * Application context kept for static helpers. Because it is not an activity, goToPlayStore has
   * to add FLAG_ACTIVITY_NEW_TASK when it starts activities with it.
   */
  public static Context _context;
  private MiFragmentPagerAdapter _miFragmentPagerAdapter;
  /**
   * Static so that the static actualizarNumerosTareas can move it to the selected tab.
   */
  private static ViewPager _miViewPager;
  /**
   * Built in onCreate. Each moves a view 2000 pixels left or right over 500 ms, and fillAfter
   * keeps the view at its final, off-screen position.
   */
  public static TranslateAnimation _taDerechaAIzquierda,_taIzquierdaADerecha; // Animaciones para las tareas
  /**
   * Step of the info dialog's rotation chain. 0 means the low icon is spinning, 1 the medium and 2
   * the high one; after the high icon it returns to 0.
   */
  private int _contadorAnimacion = 0; // Para cambiar los iconos por animación  
  
  /**
   * Request codes passed to requestPermissions, so onRequestPermissionsResult knows which file
   * action to resume.
   */
  private final int REQUEST_CODE_EXPORTAR_TAREAS=1;
  private final int REQUEST_CODE_ELIMINAR_FICHERO_EXPORTACION=2;
  private final int REQUEST_CODE_IMPORTAR_TAREAS = 3;
  
  /**
   * Appended to the store page addresses built in goToPlayStore.
   */
  public static final String PACKAGE_NAME_PREMIUM = "info.syviren.taskspremium";  
  public static final int VERSION = 1;
  public static final int FREE = 0;
  public static final int PREMIUM = 1;
  
  @Override
  protected void onCreate(Bundle savedInstanceState)
  {
	  super.onCreate(savedInstanceState);
    // Inicializamos el layout principal y los elementos
    setContentView(R.layout.activity_main);
    // Stored before the tabs are built, because later static calls (goToPlayStore,
    // actualizarNumerosTareas) read it.
    _context=getApplicationContext();
    // Inicializo las animaciones de las tareas
    _taDerechaAIzquierda = new TranslateAnimation(
        Animation.ABSOLUTE, 0.0f, 
        Animation.ABSOLUTE, -2000.0f,
        Animation.ABSOLUTE , 0.0f, 
        Animation.ABSOLUTE, 0.0f );
    // Half-second slide. Without fillAfter the view would jump back to its start when the slide
    // ends.
    _taDerechaAIzquierda.setDuration(500);
    _taDerechaAIzquierda.setFillAfter(true);
    
    _taIzquierdaADerecha = new TranslateAnimation(
        Animation.ABSOLUTE, 0.0f, 
        Animation.ABSOLUTE, 2000.0f,
        Animation.ABSOLUTE , 0.0f, 
        Animation.ABSOLUTE, 0.0f );
    _taIzquierdaADerecha.setDuration(500);
    _taIzquierdaADerecha.setFillAfter(true);
    
    // Creo el action bar con los tabs
    _actionBar = getActionBar();
       // Tabs mode is needed for the tabs added below to be shown in the bar.
       _actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_TABS);
    // Creo el MiFragmentAdapter
    _miFragmentPagerAdapter = new MiFragmentPagerAdapter(
         getSupportFragmentManager()
        );
    // Obtengo el ViewPager
    _miViewPager = (ViewPager) findViewById(R.id.vpViewPager); 
       // Creo las tabs de según el número de fragments
       for (int i = 0; i < _miFragmentPagerAdapter.getCount(); i++) { 
           // One tab per adapter page, in page order, so tab position i is page i. onTabSelected
           // and onPageSelected both rely on this one-to-one mapping.
           ActionBar.Tab tab = _actionBar.newTab();
           // The custom view holds the title (tvTabEstado), set here, and the count (tvTabNumero),
           // filled later by actualizarNumerosTareas.
           tab.setCustomView(R.layout.tab_tareas);
           ((TextView)tab.getCustomView().findViewById(R.id.tvTabEstado)).setText(_miFragmentPagerAdapter.getPageTitle(i));
           tab.setTabListener(this);
           _actionBar.addTab(tab);
       }    
       
  }

  
  
	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.menu, menu);
		return true;
	}
  
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
	   // Items either open a dialog or activity, or start a file action. Export, import and
	   // delete-file run at once only when permission is already held; otherwise they wait for
	   // onRequestPermissionsResult.
	   switch (item.getItemId())
	   {
	     case R.id.iVersionPremium:
	       mostrarPremium();
	       break;
	     case R.id.iBuscar:
	       startActivity(new Intent(this, BuscarActivity.class));
	       break;
	     case R.id.iOrdenacion:
	       mostrarOrdenacion();
	       break;
	     case R.id.iSonidos:
	       mostrarSonidos();
	       break;
	     case R.id.iAyuda:
	       ayuda();
	       break;
	     case R.id.iAbout:
	       mostrarInfo();
	       break;
	     case R.id.iExportar:
	       if ( tienePermisosEscritura(REQUEST_CODE_EXPORTAR_TAREAS) )
		          exportarTareasAFichero();
	       break;
	     case R.id.iImportar:
		     if ( tienePermisosEscritura(REQUEST_CODE_IMPORTAR_TAREAS) )
		          new ImportarTareasAsyncTask().execute();
	       break;
	     case R.id.iBorrarFichero:
	       if ( tienePermisosEscritura(REQUEST_CODE_ELIMINAR_FICHERO_EXPORTACION) )
	          avisoBorrarFicheroExportacion();
	       break;
	     case R.id.iBorrarTodasHechas:
	       avisoBorrarTareasHechas();
	       break;
	   }
	   // Every item still reaches the superclass, whose result is returned.
	   return super.onOptionsItemSelected(item);
	}
  
  
  @Override
  public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) 
  {
	    // Both READ and WRITE were requested, in that order, so an action resumes only when both
	    // results are granted. For example, [GRANTED, GRANTED] exports, while [GRANTED, DENIED] or
	    // an empty array from a cancelled request shows the message dialog.
	    switch (requestCode) 
	    {
	        case REQUEST_CODE_EXPORTAR_TAREAS:
	            if ( grantResults.length>1 && grantResults[0]==PackageManager.PERMISSION_GRANTED && grantResults[1]==PackageManager.PERMISSION_GRANTED )
	              exportarTareasAFichero();
	            else
	              muestraInfoDialog(getString(R.string.noPuedeEscribir));
	          break;
	        case REQUEST_CODE_ELIMINAR_FICHERO_EXPORTACION:
	            if ( grantResults.length>1 && grantResults[0]==PackageManager.PERMISSION_GRANTED && grantResults[1]==PackageManager.PERMISSION_GRANTED )
	              borrarFicheroExportacion();
	            else
	              muestraInfoDialog(getString(R.string.noPuedeEscribir));
	            break;
	      // A refused import shows the cannot-read message rather than the cannot-write one.
	      case REQUEST_CODE_IMPORTAR_TAREAS:
	          if ( grantResults.length>1 && grantResults[0]==PackageManager.PERMISSION_GRANTED && grantResults[1]==PackageManager.PERMISSION_GRANTED )
	            new ImportarTareasAsyncTask().execute();
	          else
	            muestraInfoDialog(getString(R.string.noPuedeLeer));
	            break;
	    }
  }
  
  
  
	@Override
	public void onResume()
	{
	  super.onResume();
	  // Le agrego el Adapter al ViewPager
	  _miViewPager.setAdapter(_miFragmentPagerAdapter);
	  
    // Intercepto el cambio de tabs
    _miViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
       @Override
       public void onPageSelected(int position) {
           _actionBar.setSelectedNavigationItem(position);
       }

       @Override
       public void onPageScrolled(int arg0, float arg1, int arg2) {
       }

       @Override
       public void onPageScrollStateChanged(int arg0) {
       }
    });

	  // onStart has already set _activa to true, so the counts are really refreshed here.
	  actualizarNumerosTareas();
	  
	  // The news dialog appears on every resume until its OK button clears this preference.
	  if ( Preferencias.getMostrarInicio(MainActivity.this) )
	    mostrarVersionInfo();
	}

	
	
	@Override
	public void onStart()
	{
	  super.onStart();
	  // Allows actualizarNumerosTareas to update the tabs from this point on.
	  _activa=true;
	}

   
	@Override
	public void onStop()
	{
	  super.onStop();
	  // Blocks static refreshes while the activity is not visible.
	  _activa=false;
	  
	  
      // If any home-screen widgets of this kind exist, they get an update broadcast with their ids
      // so they show changes made here. With no widgets, nothing is sent.
      AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(getApplication());
      ComponentName thisWidget = new ComponentName(getApplication(), TasksWidget.class);
      int[] ids = appWidgetManager.getAppWidgetIds(thisWidget);
      if (ids.length > 0) {
          // Pido a los widgets que se actualicen
          Intent intent = new Intent(this, TasksWidget.class);
          intent.setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
          intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, ids);

          sendBroadcast(intent);
      }

	}

	
	
	
	
	/**
	 * Static, so other screens can call it after changing tasks. It needs onCreate to have set
	 * _context, _actionBar and _miViewPager. The tabs at indexes 0, 1 and 2 take the to-do, doing
	 * and done counts, in the adapter's page order.
	 */
	public static void actualizarNumerosTareas()
	{
	  if (_activa)
	  {
	    // The database helper is initialised with the application context before any count is
	    // read.
	    AccesoTareas.inicializaBDTareas(_context);
       ((TextView)_actionBar.getTabAt(0).getCustomView().findViewById(R.id.tvTabNumero)).setText(""+AccesoTareas.getNumeroTareasPorHacer());
       ((TextView)_actionBar.getTabAt(1).getCustomView().findViewById(R.id.tvTabNumero)).setText(""+AccesoTareas.getNumeroTareasHaciendo());
       ((TextView)_actionBar.getTabAt(2).getCustomView().findViewById(R.id.tvTabNumero)).setText(""+AccesoTareas.getNumeroTareasHechas());
	    // Moves the pager back to the tab that is selected, so page and tab agree after a refresh.
	    _miViewPager.setCurrentItem(_actionBar.getSelectedTab().getPosition());
	  }
	}
	
	
	
	
	 // Se llama cuando se vuelve a tocar una tab ya seleccionada
   @Override
   public void onTabReselected(ActionBar.Tab tab, FragmentTransaction ft) { }

   // Se llama cuando se selecciona una tab
   @Override
   public void onTabSelected(ActionBar.Tab tab, FragmentTransaction ft) {
	     // The tab position is the page index, because the tabs were added in page order.
	     _miViewPager.setCurrentItem(tab.getPosition());
   }

   // Se llama cuando se deselecciona una tab
   @Override
   public void onTabUnselected(ActionBar.Tab tab, FragmentTransaction ft) { }

   
   

   
   
   
   /**
    * A fixed three-page adapter whose order (to do, doing, done) must match the tab indexes used
    * in actualizarNumerosTareas.
    */
   public class MiFragmentPagerAdapter extends FragmentPagerAdapter { 
 	  
       public MiFragmentPagerAdapter(FragmentManager fm) {
           super(fm);
       }
 
       @Override
       public int getCount() {
           // Three pages, so onCreate builds three tabs.
           return 3;
       }
 
       @Override
       public Fragment getItem(int position) {
           // A fresh fragment is made for each position asked for. FragmentPagerAdapter calls
           // getItem only when the fragment manager has no fragment for that page yet.
           Fragment fragment = null;
           switch (position) {
               case 0:
                   fragment = new PorHacer();
                   break;
               case 1:
                   fragment = new Haciendo();
                   break;
               case 2:
                   fragment = new Hecho();
                   break;
           }
 
           return fragment; 
       } 
         
       
       @Override
       public CharSequence getPageTitle(int position) {
           String title = null;
 
           // The default locale's case rules are used, so upper-casing follows the user's
           // language.
           Locale locale = Locale.getDefault();
           switch (position) {
               case 0:
                   title = getString(R.string.porHacer).toUpperCase(locale);
                   break;
               case 1:
                   title = getString(R.string.haciendo).toUpperCase(locale);
                   break;
               case 2:
                   title = getString(R.string.hecha).toUpperCase(locale);
                   break;
           }
 
           return title;
       } 
       
       

   }
   
   

  //**************
  // Método para crear la notificación o actualizarla si ya existe
  //**************
  private void crearActualizarNotificacion(int idNotificacion, String fechaHoraAlarma)
  {
	// Obtener una referencia al AlarmManager.  
	 AlarmManager alarmManager = (AlarmManager)getSystemService(Context.ALARM_SERVICE);  
      
	// Intent que llamará al BroadcastReceiver.  
	Intent intencion = new Intent(getApplicationContext(), MiBroadcastReceiver.class); 
	// Keeps the broadcast from reaching packages in the stopped state.
	intencion.addFlags(Intent.FLAG_EXCLUDE_STOPPED_PACKAGES);
	
  // The task id is both this extra and the PendingIntent request code. A second call for the same
  // task therefore updates the same PendingIntent, and AlarmManager.set replaces that task's
  // earlier alarm instead of adding one. RTC_WAKEUP wakes the device at the time Fecha converts
  // from the stored text.
  intencion.putExtra(CrearTareaActivity.NOTIFICACION_ID, idNotificacion);
      
	// PendingIntent que será utilizado por el alarm manager para llamar al BroadcastReceiver
	PendingIntent pi = PendingIntent.getBroadcast(getApplicationContext(), idNotificacion, intencion, PendingIntent.FLAG_UPDATE_CURRENT); 
      
	// Programar la alarma  
	alarmManager.set( AlarmManager.RTC_WAKEUP, 
	    Fecha.convertirDeSQLiteFechaHoraAUnixTime(fechaHoraAlarma), 
	    pi);  
  }
  
  
  
  //*****************
  // Método para mostrar la version de la Premium al usuario
  //*****************
  private void mostrarPremium()
  {
    // Dialog offering the premium version, with one button that opens its store page.
    final Dialog dialogo = new Dialog(MainActivity.this);
    
    // The left-icon feature has to be requested before setContentView and before the icon drawable
    // is set.
    dialogo.requestWindowFeature(android.view.Window.FEATURE_LEFT_ICON);    
    dialogo.setContentView(R.layout.mas_de_10_tareas); // Layout
    dialogo.setFeatureDrawableResource(android.view.Window.FEATURE_LEFT_ICON, R.drawable.ic_info_outline_white_24dp);
    dialogo.setTitle(R.string.versionPremium); // Título
    dialogo.setCancelable(true);
    
    Button btIrAPlayStore=(Button)dialogo.findViewById(R.id.btIrAPlayStore);
    btIrAPlayStore.setOnClickListener(new View.OnClickListener() 
    {
        @Override
        public void onClick(View v) 
        {	
        	// Opens the store page, then closes the dialog.
        	goToPlayStore();
	 	    dialogo.dismiss();
	    }
	  });

    dialogo.show(); 
  }
  

  
  /**
   * Static and built on the application context, so FLAG_ACTIVITY_NEW_TASK is required. It tries
   * the store app's own scheme first; if no app handles it (ActivityNotFoundException), it opens
   * the web page of the same package instead.
   */
  public static void goToPlayStore()
  {
      try {
    	  MainActivity._context.startActivity(new Intent(
    			 Intent.ACTION_VIEW,
    			 Uri.parse("market://details?id=" + PACKAGE_NAME_PREMIUM)).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
      } catch (ActivityNotFoundException anfe) {
    	  MainActivity._context.startActivity(new Intent(
          Intent.ACTION_VIEW,
          Uri.parse("https://play.google.com/store/apps/details?id=" + PACKAGE_NAME_PREMIUM)).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
      }
  }
  
  


	//***************
  // Método para mostrar información acerca de la aplicación
  //****************
  private void mostrarInfo()
  {
    // Info dialog. Three priority icons spin one after another, and then the more-apps button
    // fades in.
    final Dialog dialogo = new Dialog(MainActivity.this);
    
    dialogo.requestWindowFeature(android.view.Window.FEATURE_LEFT_ICON);    
    dialogo.setContentView(R.layout.info);
    ((TextView)dialogo.findViewById(R.id.tvSyviRen)).setText(getString(R.string.syviRen)+" 2.3");
    dialogo.setFeatureDrawableResource(android.view.Window.FEATURE_LEFT_ICON, R.drawable.ic_launcher);
    dialogo.setTitle(R.string.app_name);
    // Not cancelable: back and outside taps do nothing. The only way out is the more-apps button,
    // which stays hidden until the animation chain ends.
    dialogo.setCancelable(false);
    
    final Button btMasApps = (Button)dialogo.findViewById(R.id.btMasApps);
    // Hidden until the last icon stops spinning; onAnimationEnd below makes it visible.
    btMasApps.setVisibility(View.GONE);
    btMasApps.setOnClickListener(new View.OnClickListener() 
    {
    	@Override
    	public void onClick(View v) 
    	{	
          // Opens the developer's page in a browser. If nothing handles that intent, it falls back
          // to a search in the store app.
          try {
            MainActivity.this.startActivity(new Intent(
                Intent.ACTION_VIEW,
                Uri.parse("https://play.google.com/store/apps/developer?id=Example+Studio"))); 
          } catch (ActivityNotFoundException anfe) {
            // Without a browser the store app may still show the developer's apps.
            MainActivity.this.startActivity(new Intent(
                Intent.ACTION_VIEW,
                Uri.parse("market://search?q=pub:Example+Studio")));
          }
          // Closes the dialog whichever of the two intents ran.
          dialogo.dismiss();
    	}
    });
    
    // Animación
    final ImageView ivPrioridadBaja = (ImageView)dialogo.findViewById(R.id.ivPrioridadBaja);
    final ImageView ivPrioridadMedia = (ImageView)dialogo.findViewById(R.id.ivPrioridadMedia);
    final ImageView ivPrioridadAlta = (ImageView)dialogo.findViewById(R.id.ivPrioridadAlta);

    final Animation animGiro = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.rotate_anim);
    final Animation animFadeIn = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.fade_in_anim);
    
    // One rotation animation is reused across the icons, and its end callback starts the next
    // step. Worked through: counter 0, the low icon ends, counter becomes 1 and the medium icon
    // starts; it ends, counter becomes 2 and the high icon starts; it ends, counter goes back to 0
    // and the button fades in. The reset lets the next opening start again at the low icon.
    animGiro.setAnimationListener(new Animation.AnimationListener()
    {
	   @Override
	   public void onAnimationStart(Animation arg0) {}
  
	   @Override
	   public void onAnimationRepeat(Animation arg0) {}
	
	   @Override
	   public void onAnimationEnd(Animation arg0)
	   {
		  if (_contadorAnimacion==0)
		  {
		    _contadorAnimacion=1;
		    ivPrioridadBaja.clearAnimation();
		    ivPrioridadMedia.startAnimation(animGiro);		    
		  }
		  else
		  if (_contadorAnimacion==1)
		  {
		    _contadorAnimacion=2;
		    ivPrioridadMedia.clearAnimation();
		    ivPrioridadAlta.startAnimation(animGiro);		    
		  }
		  else
		  {
		    _contadorAnimacion=0;
		    ivPrioridadAlta.clearAnimation();
		    btMasApps.startAnimation(animFadeIn);
		    btMasApps.setVisibility(View.VISIBLE);
		  }
	   } 	   	   
    });
    // Starts the chain at step 0.
    ivPrioridadBaja.startAnimation(animGiro);
    
    dialogo.show();
  }
  
  
  
  /**
   * Asks for confirmation. Only the yes button deletes the export file.
   */
  private void avisoBorrarFicheroExportacion()
  {
      AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this, AlertDialog.THEME_DEVICE_DEFAULT_DARK );
	    builder.setTitle(R.string.eliminarFicheroExportacion);
	    builder.setMessage(R.string.estaSeguro);
	    builder.setIcon(R.drawable.ic_action_borrar);	    
	    builder.setPositiveButton(R.string.si, new DialogInterface.OnClickListener() {
		       public void onClick(DialogInterface dialog, int id) {
		    	 borrarFicheroExportacion();
			     dialog.dismiss();
			   }
		    });
	    builder.setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
		       public void onClick(DialogInterface dialog, int id) {
				   dialog.dismiss();
			   }
		    });
	    AlertDialog dialog = builder.create();
	    dialog.show();
  }
  
  /**
   * Asks for confirmation. Yes deletes all done tasks, refreshes the tab counts and shows a toast.
   */
  private void avisoBorrarTareasHechas()
  {
     AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this, AlertDialog.THEME_DEVICE_DEFAULT_DARK );
	   builder.setTitle(R.string.borrarTodasHechasAviso);
	   builder.setMessage(R.string.estaSeguro);
	   builder.setIcon(R.drawable.ic_action_borrar);	   
	   builder.setPositiveButton(R.string.si, new DialogInterface.OnClickListener() {
		       public void onClick(DialogInterface dialog, int id) {
		 	     borrarTareasHechas();
		 	     // Needed because the done tab would otherwise keep its old count.
		 	     actualizarNumerosTareas();
		 	     MiToast.muestra(MainActivity.this.getApplicationContext(), R.string.seBorraronTodasHechas);
			     dialog.dismiss();
			   }
		    });
	   builder.setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
		       public void onClick(DialogInterface dialog, int id) {
				   dialog.dismiss();
			   }
		    });
	   AlertDialog dialog = builder.create();
	   dialog.show();  
  }
  
  
  private void borrarTareasHechas()
  {
    AccesoTareas.borrarTareasHechas();
  }
  
  
  private void borrarFicheroExportacion()
  {
    // Deletion is tried only when external storage is mounted.
    boolean mExternalStorageAvailable = false;
    String strEstadoEtx = Environment.getExternalStorageState();

    if (Environment.MEDIA_MOUNTED.equals(strEstadoEtx)) 
    {
     // Podemos leer y escribir en el dispositivo
      mExternalStorageAvailable = true;
    } 
        
    if (mExternalStorageAvailable) 
    {
      File dirMainExternoDependant = Environment.getExternalStorageDirectory();
      // The same path that export writes and import reads.
      File ficheroTareas = new File(dirMainExternoDependant, "exportTasks/tasks.txt");
      // delete returns false when the file is missing or cannot be removed; that case shows the
      // same message as unmounted storage.
      if (ficheroTareas.delete())
        MiToast.muestra(MainActivity.this.getApplicationContext(), R.string.ficheroEliminado);
      else
     	MiToast.muestra(MainActivity.this.getApplicationContext(), R.string.noSePuedeAccederFichero);	  
    }
    else
     MiToast.muestra(MainActivity.this.getApplicationContext(), R.string.noSePuedeAccederFichero);
  }
  
  
  //**************
  // Método para mostrar el diálogo de ayuda de la aplicación
  //**************
  private void ayuda(){
	  
	  // Help dialog. The premium section of the layout is hidden, and OK closes it.
	  final Dialog dialogo = new Dialog(MainActivity.this);
	  
	  
	  dialogo.requestWindowFeature(android.view.Window.FEATURE_LEFT_ICON);    
	  dialogo.setContentView(R.layout.ayuda);
	  dialogo.setFeatureDrawableResource(android.view.Window.FEATURE_LEFT_ICON, R.drawable.ic_help_white_24dp);
	  dialogo.setTitle(R.string.ayuda);
	  dialogo.setCancelable(true);
	  	  
	  Button btOk=(Button)dialogo.findViewById(R.id.btOk);		  
	  LinearLayout llHaztePremium = (LinearLayout)dialogo.findViewById(R.id.llHaztePremium);
	  llHaztePremium.setVisibility(View.GONE);
	  btOk.setOnClickListener(new View.OnClickListener() {

		  @Override
		  public void onClick(View v) {

		 	dialogo.dismiss();

		 }
	  });

	  // Copies the current window attributes and changes only the size: content width, full
	  // height. The result is applied before show.
	  WindowManager.LayoutParams params = new WindowManager.LayoutParams();
	  params.copyFrom(dialogo.getWindow().getAttributes());
	  params.width = ViewGroup.LayoutParams.WRAP_CONTENT;
	  params.height = ViewGroup.LayoutParams.MATCH_PARENT;
	  dialogo.getWindow().setAttributes(params);
	  
	  dialogo.show();  
  }
  
  
  
  private void mostrarSonidos()
  {
    // Playback is started when the dialog opens so that each option can preview its sound. It is
    // stopped by the select button, the silent option, or leaving the dialog with back or a tap
    // outside.
    ReproductorDeSonidos.encenderReproductor(_context) ;
    // Back or an outside tap cancels the dialog, and this listener stops any preview. The select
    // button stops playback itself before it dismisses.
    Dialog dialogo = new Dialog(MainActivity.this);
    dialogo.setOnCancelListener(new DialogInterface.OnCancelListener()
    {
      @Override
      public void onCancel(DialogInterface dialog)
      {
        ReproductorDeSonidos.stop() ;
      }
    });
    
    dialogo.setTitle(R.string.notificacion);
    dialogo.requestWindowFeature(android.view.Window.FEATURE_LEFT_ICON);    
    dialogo.setContentView(R.layout.sonido_notificaciones); // Layout
    dialogo.setFeatureDrawableResource(android.view.Window.FEATURE_LEFT_ICON, R.drawable.ic_notifications_on_white_24dp);
    dialogo.setCancelable(true);
	  
	Button btSeleccionarSonido = (Button)dialogo.findViewById(R.id.btSeleccionarSonido);
    final RadioGroup rgSonidos = (RadioGroup)dialogo.findViewById(R.id.rgSonidos);
    
    
    // Checks the radio that matches the stored sound. An unrecognised stored value leaves no radio
    // checked.
    int sonidoSeleccionado = Preferencias.getSonidoNotificacion(MainActivity.this);
    if ( sonidoSeleccionado == Preferencias.SONIDO_NORMAL )
      rgSonidos.check(R.id.rbNormal);
    else if ( sonidoSeleccionado == Preferencias.SONIDO_DARK_SMILE_3 )
      rgSonidos.check(R.id.rbDarkSmile3);
    else if ( sonidoSeleccionado == Preferencias.SONIDO_ELEGANT )
      rgSonidos.check(R.id.rbElegant);
    else if ( sonidoSeleccionado == Preferencias.SONIDO_POLICE )
      rgSonidos.check(R.id.rbPolice);
    else if ( sonidoSeleccionado == Preferencias.SONIDO_POWER_UP )
      rgSonidos.check(R.id.rbPowerUp);
    else if ( sonidoSeleccionado == Preferencias.SONIDO_R2D2 )
      rgSonidos.check(R.id.rbR2d2);
    else if ( sonidoSeleccionado == Preferencias.SONIDO_RING )
      rgSonidos.check(R.id.rbRing);
    else if ( sonidoSeleccionado == Preferencias.SONIDO_GLASS )
      rgSonidos.check(R.id.rbGlass);
    else if ( sonidoSeleccionado == Preferencias.SONIDO_OFF )
      rgSonidos.check(R.id.rbSinSonido);


    // Maps the checked radio to its sound constant and saves it. If no radio is checked, no case
    // matches and the preference stays as it was, but playback still stops and the dialog still
    // closes.
    btSeleccionarSonido.setOnClickListener(new View.OnClickListener() 
    {
      @Override
      public void onClick(View v) 
      {	
        int checked = rgSonidos.getCheckedRadioButtonId();
        switch(checked)
        {
          case R.id.rbNormal:
          Preferencias.setSonidoNotificacion(Preferencias.SONIDO_NORMAL, MainActivity.this.getApplicationContext());
          break;
                      
          case R.id.rbSinSonido:
          Preferencias.setSonidoNotificacion(Preferencias.SONIDO_OFF, MainActivity.this.getApplicationContext());
          break;
                
          case R.id.rbElegant:
          Preferencias.setSonidoNotificacion(Preferencias.SONIDO_ELEGANT, MainActivity.this.getApplicationContext());
          break;
                      
          case R.id.rbPowerUp:
          Preferencias.setSonidoNotificacion(Preferencias.SONIDO_POWER_UP, MainActivity.this.getApplicationContext());
          break;
                      
          case R.id.rbR2d2:
          Preferencias.setSonidoNotificacion(Preferencias.SONIDO_R2D2, MainActivity.this.getApplicationContext());
          break;
                      
          case R.id.rbPolice:
          Preferencias.setSonidoNotificacion(Preferencias.SONIDO_POLICE, MainActivity.this.getApplicationContext());
          break;
                      
          case R.id.rbDarkSmile3:
          Preferencias.setSonidoNotificacion(Preferencias.SONIDO_DARK_SMILE_3, MainActivity.this.getApplicationContext());
          break;
                      
          case R.id.rbRing:
          Preferencias.setSonidoNotificacion(Preferencias.SONIDO_RING, MainActivity.this.getApplicationContext());
          break;
                      
          case R.id.rbGlass:
          Preferencias.setSonidoNotificacion(Preferencias.SONIDO_GLASS, MainActivity.this.getApplicationContext());
          break;
                              
        }
        ReproductorDeSonidos.stop() ;
        dialogo.dismiss();
      }
    });
	  
    // Each radio below previews its own sound when tapped. Choosing one does not save it; only the
    // select button does.
    RadioButton rbSinSonido = (RadioButton)dialogo.findViewById(R.id.rbSinSonido);
    RadioButton rbNormal = (RadioButton)dialogo.findViewById(R.id.rbNormal);
    RadioButton rbDarkSmile3 = (RadioButton)dialogo.findViewById(R.id.rbDarkSmile3);
    RadioButton rbElegant = (RadioButton)dialogo.findViewById(R.id.rbElegant);
    RadioButton rbPolice = (RadioButton)dialogo.findViewById(R.id.rbPolice);
    RadioButton rbPowerUp = (RadioButton)dialogo.findViewById(R.id.rbPowerUp);
    RadioButton rbR2d2 = (RadioButton)dialogo.findViewById(R.id.rbR2d2);
    RadioButton rbRing = (RadioButton)dialogo.findViewById(R.id.rbRing);
    RadioButton rbGlass = (RadioButton)dialogo.findViewById(R.id.rbGlass);
    
    
    // The normal option plays the system's default notification sound as a Ringtone, after
    // stopping any preview from the player.
    rbNormal.setOnClickListener(new View.OnClickListener() 
    {
      @Override
      public void onClick(View v) 
      {	
        ReproductorDeSonidos.stop() ;
        Uri alarmSound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        Ringtone rng = RingtoneManager.getRingtone(MainActivity.this.getApplicationContext(), alarmSound);
        rng.play();
      }
    });
    
    rbSinSonido.setOnClickListener(new View.OnClickListener() 
    {
      @Override
      public void onClick(View v) 
      {	
        // Silence: stops whatever preview is playing.
        ReproductorDeSonidos.stop() ;
      }
    });

    rbDarkSmile3.setOnClickListener(new View.OnClickListener() 
    {
      @Override
      public void onClick(View v) 
      {	
        // Loads the raw resource into the player, then plays it. Each option below follows the
        // same pattern with its own resource.
        ReproductorDeSonidos.cargarSonido(R.raw.dark_smile_3);
        ReproductorDeSonidos.play();
      }
    });
    
    rbElegant.setOnClickListener(new View.OnClickListener() 
    {
      @Override
       public void onClick(View v) 
       {	
         ReproductorDeSonidos.cargarSonido(R.raw.elegant);
         ReproductorDeSonidos.play();
       }
     });
    
    rbPolice.setOnClickListener(new View.OnClickListener() 
    {
      @Override
      public void onClick(View v) 
      {	
        ReproductorDeSonidos.cargarSonido(R.raw.police);
        ReproductorDeSonidos.play();
      }
    });
    
    rbPowerUp.setOnClickListener(new View.OnClickListener() 
    {
      @Override
      public void onClick(View v) 
      {	
        ReproductorDeSonidos.cargarSonido(R.raw.power_up);
        ReproductorDeSonidos.play();
      }
    });

    rbR2d2.setOnClickListener(new View.OnClickListener() 
    {
      @Override
      public void onClick(View v) 
      {	
        ReproductorDeSonidos.cargarSonido(R.raw.r2d2);
        ReproductorDeSonidos.play();
      }
    });
    
    rbRing.setOnClickListener(new View.OnClickListener() 
    {
      @Override
      public void onClick(View v) 
      {	
        ReproductorDeSonidos.cargarSonido(R.raw.ring);
        ReproductorDeSonidos.play();
      }
    });
    
    rbGlass.setOnClickListener(new View.OnClickListener() 
    {
      @Override
      public void onClick(View v) 
      {	
        ReproductorDeSonidos.cargarSonido(R.raw.glass);
        ReproductorDeSonidos.play();
      }
    });

    
    // The repeat setting is saved as soon as it changes, without the select button, so cancelling
    // the dialog keeps it.
    RadioGroup rgSonidoRepetitivo = (RadioGroup) dialogo.findViewById(R.id.rgSonidoRepetitivo);
	if ( Preferencias.getSonidoRepetitivo(MainActivity.this) )
	  rgSonidoRepetitivo.check(R.id.rbRepetitivoSi);
	else
	  rgSonidoRepetitivo.check(R.id.rbRepetitivoNo);
	
    rgSonidoRepetitivo.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() 
    {
      public void onCheckedChanged(RadioGroup group, int checkedId) 
      {
        if ( checkedId==R.id.rbRepetitivoSi )
          Preferencias.setSonidoRepetitivo(true, MainActivity.this) ;
        else
          Preferencias.setSonidoRepetitivo(false, MainActivity.this) ;
      }
    });
    
    dialogo.show();
    
  }

  
  private void mostrarVersionInfo()
  {
	  // The news dialog is cancelable. Closing it with back or an outside tap leaves the
	  // show-at-start preference set, so it appears again on the next resume.
	  final Dialog dialogo = new Dialog(MainActivity.this);
	  dialogo.requestWindowFeature(android.view.Window.FEATURE_LEFT_ICON);    
	  dialogo.setContentView(R.layout.version_info);
	  ((TextView)dialogo.findViewById(R.id.tvSyviRen)).setText(getString(R.string.syviRen)+" 2.3\n"+
	                                                                    getString(R.string.nuevasCaracteristicas));
	  dialogo.setFeatureDrawableResource(android.view.Window.FEATURE_LEFT_ICON, R.drawable.ic_launcher);
	  dialogo.setTitle(R.string.app_name);
	  dialogo.setCancelable(true);
	  	  
	  Button btOk=(Button)dialogo.findViewById(R.id.btOk);		  
	  btOk.setOnClickListener(new View.OnClickListener() 
	  {
	    @Override
	    public void onClick(View v) 
	    {
	      // Only OK stops the dialog from appearing on later resumes.
	      Preferencias.setMostrarInicio(false, MainActivity.this);  
	 	  dialogo.dismiss();
	    }
	  });
	  
	  dialogo.show();
  }
  
  
  
  //******************
  // Método para mostrar el tipo de ordenación a escoger
  //******************
  private void mostrarOrdenacion()
  {
    // Ordering dialog. Choosing an option saves it, refreshes the three lists and closes the
    // dialog.
    final Dialog dialogo = new Dialog(MainActivity.this);
    dialogo.setTitle(R.string.ordenacionTitulo);
    dialogo.requestWindowFeature(android.view.Window.FEATURE_LEFT_ICON); 
    dialogo.setContentView(R.layout.tipo_ordenacion);
    dialogo.setFeatureDrawableResource(android.view.Window.FEATURE_LEFT_ICON, R.drawable.ic_swap_vert_white_24dp);
    dialogo.setCancelable(true);
	  
	final RadioButton rbPorFechaTope = (RadioButton)dialogo.findViewById(R.id.rbPorFechaTope);
	final RadioButton rbPorPrioridad = (RadioButton)dialogo.findViewById(R.id.rbPorPrioridad);
	   
	// The stored ordering is compared as its SQL ORDER BY text. If neither text matches, no option
	// is checked.
	if ( Preferencias.getTipoOrdenacion(MainActivity.this).equals(Preferencias.ORDENACION_POR_PRIORIDAD) )
      rbPorPrioridad.setChecked(true);
	else if ( Preferencias.getTipoOrdenacion(MainActivity.this).equals(Preferencias.ORDENACION_POR_FECHA_TOPE) )
	  rbPorFechaTope.setChecked(true);
	
	   
	// Clears the other option by hand before saving the new ordering.
	rbPorFechaTope.setOnClickListener(new View.OnClickListener() 
    {
        @Override
        public void onClick(View v) 
        {	
        	rbPorPrioridad.setChecked(false);
     	    // The three lists follow the saved order, so all three are refreshed.
     	    Preferencias.setTipoOrdenacion(Preferencias.POR_FECHA_TOPE, getApplicationContext()) ;
    	    PorHacer.refrescarTareas();
    	    Haciendo.refrescarTareas();
    	    Hecho.refrescarTareas();
    	    dialogo.dismiss();
        }
       });
	
	rbPorPrioridad.setOnClickListener(new View.OnClickListener() 
    {
        @Override
        public void onClick(View v) 
        {	
     	    rbPorFechaTope.setChecked(false);
        	// Same steps as the deadline option, with the priority ordering.
        	Preferencias.setTipoOrdenacion(Preferencias.POR_PRIORIDAD, getApplicationContext()) ;
    	    PorHacer.refrescarTareas();
    	    Haciendo.refrescarTareas();
    	    Hecho.refrescarTareas();
     	    dialogo.dismiss();
        }
     });
     dialogo.show();
  }

  
  /**
   * Imports on a worker thread while a progress dialog blocks the screen. Every UI update inside
   * the import is posted back with runOnUiThread.
   */
  private class ImportarTareasAsyncTask extends AsyncTask
  {
    private ProgressDialog progressDialog;
    @Override
	protected void onPreExecute() 
	{
	    progressDialog = new ProgressDialog(MainActivity.this);
	    progressDialog.setMessage(getString(R.string.importandoTareas));
	    // Not cancelable, so the user waits until onPostExecute closes it.
	    progressDialog.setCancelable(false);
	    progressDialog.setIcon(R.drawable.ic_export_white_24dp);
	    progressDialog.show();
	}

	@Override
	protected Object doInBackground(Object... arg0) 
	{
	   importarTareasDesdeFichero();
	   return(null);
	}

	@Override
    	protected void onPostExecute(Object result) 
	{
	    // Dismisses only when the dialog is still showing.
	    if (progressDialog.isShowing())
	      progressDialog.dismiss();
    	}
  
    
    //*******************
    // Método para importar las tareas a la BD desde el fichero
    //*******************
    private void importarTareasDesdeFichero()
    {
      // Reads the file that export writes, one task per line. Each new task is inserted and, where
      // it applies, its alarm is scheduled; then the lists and counts are refreshed on the UI
      // thread.
      boolean mExternalStorageAvailable = false;
      String strEstadoEtx = Environment.getExternalStorageState();

      if (Environment.MEDIA_MOUNTED.equals(strEstadoEtx)) 
      {
        // Podemos leer y escribir en el dispositivo
        mExternalStorageAvailable = true;
      } 
    
      if (mExternalStorageAvailable) 
      {
        File dirMainExternoDependant = Environment.getExternalStorageDirectory();
        File ficheroTareas = new File(dirMainExternoDependant, "exportTasks/tasks.txt");
 
        BufferedReader br;
        try 
        {
          br = new BufferedReader(new FileReader(ficheroTareas));
    	  
          Tarea tarea=null;
          int contTareas=0;
     	  String linea = br.readLine();
     	  
          while ( linea!=null )
          {
        	  tarea = new Tarea();
        	  // Turns the <br> markers written by export back into line breaks.
        	  linea = linea.replaceAll("<br>", "\n");
        	  // Fields follow the layout listed in exportarTareasAFichero. Field 0, the old id, is
        	  // not used: the insert gives a new id. Because split drops trailing empty strings, a
        	  // line ending in a date then ### has 11 fields, while one whose alarm field is empty
        	  // ends with ###### and splits into 10.
        	  String[] campos = linea.split("###");
        	  tarea.setDescripcion(campos[1]);
        	  tarea.setEstado(Integer.parseInt(campos[2]));
        	  tarea.setPrioridad(Integer.parseInt(campos[3]));
        	  tarea.setFechaCreacion(campos[4]);
        	  tarea.setFechaComienzo(campos[5]);
        	  tarea.setFechaFin(campos[6]);
        	  tarea.setTopeActivada(Integer.parseInt(campos[7]));
        	  tarea.setFechaHoraTope(campos[8]);
        	  tarea.setAlarmaActivada(Integer.parseInt(campos[9]));
        	  // Defaults to no alarm, for lines with only 10 fields.
        	  tarea.setFechaHoraAlarma("");
        	  if (campos.length==11)
        	    tarea.setFechaHoraAlarma(campos[10]);
        	  // -1 means the task already exists. It is then neither inserted nor counted, and its
        	  // alarm is not scheduled.
        	  int idTarea = AccesoTareas.insertarTareaSiNoExiste(tarea);
        	  // No inserto si ya existe ni modifico su fecha de creacion
               if ( idTarea != -1 )
               {
               	contTareas++;
                 // Programo la alarma si la tarea no está hecha y tiene tope y alarma activada
                 if ( tarea.getEstado().intValue()!=TareasCursorAdapter.HECHA && 
                	     tarea.getFechaHoraTope().length()!=0 && 
                	     tarea.getFechaHoraAlarma().length()!=0 &&
                	     tarea.getAlarmaActivada().intValue()==TareasCursorAdapter.ACTIVADA)
                 {
             	   // The alarm is scheduled only for tasks that are not done, have a deadline and
             	   // an alarm time, and have the alarm switched on. The new database id becomes
             	   // the alarm's id.
             	   crearActualizarNotificacion(idTarea,tarea.getFechaHoraAlarma());
                 }
               }
        	  linea = br.readLine();
          }
          br.close();
          // Final copy so the Runnable below can read the count.
          final int contTareasFinal=contTareas;

          // List refresh, counts and toast all touch views, so they run on the UI thread.
          MainActivity.this.runOnUiThread(new Runnable() {
           public void run() {
        	    PorHacer.refrescarTareas();
        	    Haciendo.refrescarTareas();
      		    Hecho.refrescarTareas();
         	    actualizarNumerosTareas();
        	    MiToast.muestra(MainActivity.this.getApplicationContext(), getString(R.string.tareasAnadidas)+" " + contTareasFinal);
         	  }
          });          
     
        } 
        catch (IOException e) 
        {
          // An open or read failure is reported as a toast on the UI thread.
          MainActivity.this.runOnUiThread(new Runnable() {
          public void run() {
        	  MiToast.muestra(MainActivity.this.getApplicationContext(), R.string.noPuedeLeer);
          }
          });
        }     	  
      }
      else
      {
        MainActivity.this.runOnUiThread(new Runnable() {
         public void run() {
      	   MiToast.muestra(MainActivity.this.getApplicationContext(), R.string.noPuedeLeer);
      	  }
        });
      }
    }
  }
    
  
  //**************
  // Comprueba el permiso de escritura y, si falta, lo solicita
  //**************
  private boolean tienePermisosEscritura(int tipo)
  {
    // Only the write permission is checked. If it is denied, read and write are both requested
    // with tipo as the request code, and false is returned; the action then resumes in
    // onRequestPermissionsResult. If it is granted, this returns true at once.
    boolean tieneEscritura = false;
    if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_DENIED)
    {
      ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                                                tipo);
    }
    else
      tieneEscritura=true;
    return(tieneEscritura);
  }
  
  
  //*****************
  // Método para exportar todas las tareas a un fichero en el dispositivo
  //*****************
  private void exportarTareasAFichero()
  {
    // Writes every task to exportTasks/tasks.txt on external storage and shows how many were
    // written.
    boolean mExternalStorageAvailable = false;
    String strEstadoEtx = Environment.getExternalStorageState();
	  
    if (Environment.MEDIA_MOUNTED.equals(strEstadoEtx)) 
    {
      // Podemos leer y escribir en el dispositivo
      mExternalStorageAvailable = true;
    } 
    if ( mExternalStorageAvailable )
    {
      File externalDir = Environment.getExternalStorageDirectory();
      // The folder is created if missing. If it cannot be made, opening the file throws
      // FileNotFoundException, which the catch below reports.
      File file = new File(externalDir.getAbsolutePath() + File.separator + "exportTasks");
      if (!file.exists())
        file.mkdir();
      File ficheroTareas = new File(file, "tasks.txt");
   	  FileOutputStream fos=null; 
      try 
      {
        // Opening the stream truncates any earlier file, so each export replaces the last one.
        fos = new FileOutputStream(ficheroTareas);
        PrintWriter oS=null;
        oS = new PrintWriter(fos);
        // The columns are read by index 0 to 10, in the order listed below.
        Cursor cursorTareas = AccesoTareas.getCursorTareas();
        
   		int contTareas=0;
    	// Lines are written only when the cursor has at least one row. The dialog reports how many
    	// tasks were written, none included.
    	if ( cursorTareas.moveToFirst() ) 
    	{
		  do
		  {
   			// Campos separados por ###:
   			//  0  el id
   			//  1  la descripción
   			//  2  el estado
   			//  3  la prioridad
   			//  4  la fecha de creación
   			//  5  la fecha de comienzo
   			//  6  la fecha de fin
   			//  7  la activación del tope
   			//  8  la fecha/hora del tope
   			//  9  la activación de la alarma
   			// 10  la fecha/hora de la alarma
   			
   			String linea = cursorTareas.getInt(0)+"###";
   			// '#' becomes a space so a description can never form the ### separator, and line
   			// breaks become <br> so each task stays on one line. For example, "a#b\nc" is written
   			// as "a b<br>c". Import restores only the line breaks.
   			linea += cursorTareas.getString(1).replaceAll("#", " ").replaceAll("\n","<br>")+"###";
   			linea += cursorTareas.getInt(2)+"###";
   			linea += cursorTareas.getInt(3)+"###";
   			linea += cursorTareas.getString(4)+"###";
   			linea += cursorTareas.getString(5)+"###";
   			linea += cursorTareas.getString(6)+"###";
   			linea += cursorTareas.getInt(7)+"###";
   			linea += cursorTareas.getString(8)+"###";
   			linea += cursorTareas.getInt(9)+"###";
   			// The trailing ### after the last field leaves an empty final piece, which import's
   			// split discards.
   			linea += cursorTareas.getString(10)+"###";
   			
   			oS.println(linea);
   			contTareas++;	
		  } while ( cursorTareas.moveToNext() );
        }
		  // The cursor, writer and stream are all closed before the error check and the result
		  // dialog.
		  cursorTareas.close();
		  oS.flush();
		  oS.close();
		  fos.close();
		  // PrintWriter throws no write error; it is asked for, so a failed write is reported.
		  if (oS.checkError())
		    throw new IOException();
		  // Reports the number of lines written; 0 when the cursor had no rows.
		  this.muestraInfoDialog(getString(R.string.tareasExportadas)+" " + contTareas);
      } 
	  catch (FileNotFoundException e) 
	  {
	    // Raised when the file cannot be opened for writing.
	    this.muestraInfoDialog(getString(R.string.noPuedeEscribir));
	  } 
	  catch (IOException e) 
	  {
		this.muestraInfoDialog(getString(R.string.noPuedeEscribir));
	  }    	  
    }
    else
      this.muestraInfoDialog(getString(R.string.noPuedeEscribir));  
  }

  

  //*********************
  // Método para mostrar al usuario un dialogo con un mensaje
  //*********************
  private void muestraInfoDialog(String mensaje)
  {
    // Message dialog that cannot be cancelled. Its OK handler does nothing itself; the dialog
    // closes because AlertDialog dismisses on a button click.
    AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this, AlertDialog.THEME_DEVICE_DEFAULT_DARK );
    builder.setMessage(mensaje)
	     .setCancelable(false)
	     .setPositiveButton("OK", new DialogInterface.OnClickListener() {
		     public void onClick(DialogInterface dialog, int id) {
			     return;
			  }
		   });
    AlertDialog dialog = builder.create();
    dialog.show();
  }


}
