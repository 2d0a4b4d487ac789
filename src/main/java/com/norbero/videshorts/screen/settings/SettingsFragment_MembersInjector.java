package com.norbero.videshorts.screen.settings;

import com.norbero.videshorts.data.Preferences;
import com.norbero.videshorts.montage.MontagePlanStore;
import com.norbero.videshorts.recipe.RecipeCatalog;
import com.norbero.videshorts.recipe.RecipeRepository;
import com.norbero.videshorts.service.AppUpdater;
import com.norbero.videshorts.service.SessionRecutter;
import com.norbero.videshorts.service.TrackImporter;

/**
 * Sets each of SettingsFragment's seven dependencies by plain field assignment, so every target
 * field must stay non-private and non-final. Each method simply overwrites its field and does no
 * null check of its own.
 */
public abstract class SettingsFragment_MembersInjector {
  public static void injectPreferences(SettingsFragment instance, Preferences preferences) {
    instance.preferences = preferences;
  }

  public static void injectRecipes(SettingsFragment instance, RecipeRepository recipes) {
    instance.recipes = recipes;
  }

  public static void injectPlanStore(SettingsFragment instance, MontagePlanStore planStore) {
    instance.planStore = planStore;
  }

  public static void injectImporter(SettingsFragment instance, TrackImporter importer) {
    instance.importer = importer;
  }

  public static void injectRecutter(SettingsFragment instance, SessionRecutter recutter) {
    instance.recutter = recutter;
  }

  public static void injectCatalog(SettingsFragment instance, RecipeCatalog catalog) {
    instance.catalog = catalog;
  }

  public static void injectUpdater(SettingsFragment instance, AppUpdater updater) {
    instance.updater = updater;
  }
}
