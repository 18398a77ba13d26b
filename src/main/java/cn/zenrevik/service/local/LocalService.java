/*
 * Serves two binders from one app-side service and picks between them by the bind intent's action
 * alone. Both binders are built once with the service and handed to every matching bind, so all
 * clients of one kind share one object.
 */
package cn.zenrevik.service.local;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import cn.zenrevik.service.connection.LocalConnection;

/**
 * The app-side service that the player service binds back to (LocalServiceConnection, and
 * LocalConnection for the second interface): it answers settings, download-record and state
 * queries from this process. A bind whose intent carries {@link LocalConnection#ACTION_LOCAL_INTERFACE}
 * gets the AIDLLocalInterface binder, any other the ILocalService one.
 */
public class LocalService extends Service {

    private final LocalServiceDelegate localService = new LocalServiceDelegate();
    private final AIDLLocalInterfaceImpl localInterface = new AIDLLocalInterfaceImpl();

    @Override
    public IBinder onBind(Intent intent) {
        // A null intent, a missing action or any other action falls through to localService.
        if (intent != null && LocalConnection.ACTION_LOCAL_INTERFACE.equals(intent.getAction())) {
            return localInterface;
        }
        return localService;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Kept while bound; the connections stop it when they disconnect.
        return START_NOT_STICKY;
    }
}
