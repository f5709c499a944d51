package com.pelvito.core;

import static org.junit.Assert.assertEquals;

import com.pelvito.core.core.database.SQLCategory;
import com.pelvito.core.core.database.SQLMenu;
import com.pelvito.core.core.database.SQLService;
import com.pelvito.core.core.helpers.ESTADO_INSTALACION;
import com.pelvito.core.core.helpers.HelpersPreference;

import org.junit.Test;
import org.robolectric.annotation.Config;

import java.util.Map;

public class InstallFlowTest extends AppTest {

    @Test
    @Config(qualifiers = "ca")
    public void firstStartOnlineInstallsInTheDeviceLanguageAndOpensMain() {
        MainActivity main = install(41.39, 2.17);

        HelpersPreference prefs = HelpersPreference.getInstance();
        Map<String, String> installation = backend.installations.get(installationId());
        assertEquals(8101, prefs.retrieveInstallationMunId(app));
        assertEquals(installation.get("token"), prefs.retrieveTokenAutentificacion(app));
        assertEquals("ca", prefs.retrieveInstallationLanguage(app));
        assertEquals("ca", installation.get("Lng"));
        assertEquals(ESTADO_INSTALACION.__NINGUNO__, prefs.retrieveEstadoInstalacion(app));
        assertEquals("Pelvit de Mar", prefs.retrieveInstallationMunDesc(app));
        assertEquals(4, new SQLMenu(app).readAllMenuDrawer("ca").length);
        assertEquals(5, new SQLCategory(app).readAllCategory(8101).length);
        assertEquals(2, new SQLService(app).readAllService(8101, 10).length);
    }
}
