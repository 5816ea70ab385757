package ffz.it.airquality;

import androidx.core.content.FileProvider;

/**
 * Generic File Provider
 */
public class GenericFileProvider extends FileProvider {}
