/*
 * Gates entry to MainActivity behind runtime permissions for Bluetooth, external-storage writes
 * and coarse location. On the first resume it forwards at once below Android 6.0 (M); from M on,
 * checkPermissions requests whatever is missing with code 100. onRequestPermissionsResult handles
 * that code: it starts MainActivity when every result is granted, or shows a dialog that calls
 * checkPermissions again. Two helpers query the package manager for this app's granted permissions
 * and for every permission on the device.
 */
package co.com.calneLor;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PermissionGroupInfo;
import android.content.pm.PermissionInfo;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

import java.util.ArrayList;
import java.util.List;

public class CheckPermisosActivity extends Activity {

	String PACKAGE_NAME = "com.example.clientapp";	
	String[] permissions = new String[]{Manifest.permission.BLUETOOTH,Manifest.permission.WRITE_EXTERNAL_STORAGE,Manifest.permission.ACCESS_COARSE_LOCATION};
    /**
     * Guards onResume so the check and forwarding run on the first resume only; later resumes,
     * such as returning to the front after a permission prompt, do nothing.
     */
    boolean primerVez = true;  
    @Override  
    protected void onCreate(Bundle savedInstanceState) {  
        super.onCreate(savedInstanceState);  
        setContentView(R.layout.form_splash);  
    }  
    
    @Override
    protected void onResume() {
    	super.onResume();
    	if(primerVez){
    		 // Runtime permission requests exist only from API 23; earlier versions grant at
    		 // install time, so the activity forwards straight to MainActivity.
    		 if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {    	
    			  checkPermissions();    			
    			 }else{
    				 Intent intent = new Intent(CheckPermisosActivity.this,MainActivity.class);
    					startActivity(intent);
    					finish();
    			 }

		     primerVez = false;
    	}
    	
    }
    
    /**
     * Returns false after asking for the missing permissions, leaving the answer to
     * onRequestPermissionsResult, or true after forwarding when nothing is missing. Only ungranted
     * permissions are requested, so a repeat call after a partial grant asks just for the rest.
     */
    private boolean checkPermissions() {
		int result;
		String[] listaRequeridas = new String[]{Manifest.permission.BLUETOOTH,Manifest.permission.WRITE_EXTERNAL_STORAGE,Manifest.permission.ACCESS_COARSE_LOCATION};
		List<String> listPermissionsNeeded = new ArrayList<>();
		for (String p : listaRequeridas) {
		result = ContextCompat.checkSelfPermission(this, p);
		if (result != PackageManager.PERMISSION_GRANTED) {
		listPermissionsNeeded.add(p);
		}
		}
		if (!listPermissionsNeeded.isEmpty()) {
		// Request code 100 must match the case in onRequestPermissionsResult, or the answer is not
		// handled.
		ActivityCompat.requestPermissions(this, listPermissionsNeeded.toArray(new String[listPermissionsNeeded.size()]), 100);
		return false;
		}else{			 
			Intent intent = new Intent(CheckPermisosActivity.this,MainActivity.class);
			startActivity(intent);
			finish();
		}
		return true;
	}

	/**
	 * Walks the results in order, counting grants until the first denial. Example with three
	 * permissions: granted, denied, granted stops at index 1 with ok = 1, so the dialog appears
	 * and MainActivity is not started. All three granted gives ok = 3 and forwards. An empty
	 * permissions array gives ok = 0, equal to length 0, and also forwards.
	 */
	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
	    	switch (requestCode) {
		        case 100: {
		          
		        	boolean showEx = false;
		        	 int ok = 0;
		        	 for (int i= 0;i<permissions.length;i++){
		                 if (grantResults[i] == PackageManager.PERMISSION_DENIED) {
		                	 showEx = true;
		                     break;
		                 }
		        		  
		                 if (grantResults[i] == PackageManager.PERMISSION_GRANTED) {
		                	 ok++;		
		                 }
		        	 }
		        	
                     // Permission Denied
                     if (showEx) {
                            // Not cancelable, so Ok is the only way out, and it repeats
                            // checkPermissions to ask again for whatever is still denied.
                            new AlertDialog.Builder(this)
                                    .setTitle("Permissions Required")
                                    .setMessage("Please Establish Permissions to Use the Application")
                                    .setCancelable(false)
                                    .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                        	if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
    					    			  checkPermissions();
    					    			 }else{
    					    				 Intent intent = new Intent(CheckPermisosActivity.this,MainActivity.class);
    					    					startActivity(intent);
    					    					finish();
    					    			 }
                                        }
                                    })
                                    .show();
                     }                  
                     
                     // If the loop broke on a denial, ok is at most the index of that denial,
                     // which is below length, so this branch runs only when every entry was
                     // granted.
                     if(ok == permissions.length){
                    	  Intent intent = new Intent(CheckPermisosActivity.this,MainActivity.class);
       					   startActivity(intent);
       					   finish();	
                     }
                     
		            break;
		        }
		    }
	    
	 }
	   
	    // Permissions requested by this application that are currently granted
	    protected String[] getPermissionsByPackageName(){
	        // Returns an array index-aligned with the app's requested permissions, holding the
	        // name where the grant flag is set and null where it is not. Any exception is printed,
	        // and the method returns null if it came before the array was created.
	        String packageName = getApplicationContext().getPackageName();
	        String[] permissions = null;
				try {
					PackageInfo packageInfo;
					  packageInfo = getPackageManager().getPackageInfo(packageName, PackageManager.GET_PERMISSIONS);
				        permissions=new String[packageInfo.requestedPermissions.length];
				        for(int i=0; i<packageInfo.requestedPermissions.length; i++){
				            if ((packageInfo.requestedPermissionsFlags[i]
				                    & PackageInfo.REQUESTED_PERMISSION_GRANTED)!=0) {
				                String permName =  packageInfo.requestedPermissions[i];
				                permissions[i]=permName;
				            }
				        }
				} catch (Exception e) {
					e.printStackTrace();
				}
	      
	        return permissions;
	    }
	    
	    
	    /**
	     * Collects the permissions of every permission group, then the ungrouped ones through the
	     * appended null group. A group name the package manager does not recognize throws
	     * NameNotFoundException, and that group is skipped.
	     */
	    public static List<PermissionInfo> getAllPermissions(Context context) {
	        PackageManager pm = context.getPackageManager();

	        List<PermissionInfo> permissions = new ArrayList<>();

	        List<PermissionGroupInfo> groups = pm.getAllPermissionGroups(0);

	        // A null group is used to declare ungrouped permissions
	        groups.add(null);

	        for (PermissionGroupInfo group : groups) {
	            String groupName = group == null ? null : group.name;

	            try {
	                List<PermissionInfo> groupPerms = pm.queryPermissionsByGroup(groupName, 0);
	                permissions.addAll(groupPerms);
	            }
	            catch (PackageManager.NameNotFoundException e) {
	                continue;
	            }
	        }

	        return permissions;
	    }
}
