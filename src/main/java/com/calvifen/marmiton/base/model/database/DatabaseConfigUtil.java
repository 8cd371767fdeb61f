package com.calvifen.marmiton.base.model.database;

import com.j256.ormlite.android.apptools.OrmLiteConfigUtil;

import java.io.File;
import java.io.IOException;
import java.sql.SQLException;

/**
 * Generates the ORMLite configuration file for the model classes of {@link DatabaseHelper}.
 *
 * The output path is relative, so this has to be run from the base directory of the project.
 */
public class DatabaseConfigUtil extends OrmLiteConfigUtil {

    public static void main(String[] args) throws IOException, SQLException {
        String outputPath = "./lib/base-lib/src/main/res/raw/ormlite_config.txt";
        File configFile = new File(outputPath);
        // Rerun after MODEL_CLASS changes, because DatabaseHelper reads the generated file through
        // R.raw.ormlite_config.
        Class<?>[] classes = DatabaseHelper.MODEL_CLASS;
        writeConfigFile(configFile, classes);
    }
}
