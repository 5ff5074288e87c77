package com.telreno.droidarcade;

import androidx.core.content.FileProvider;

/**
 * A second FileProvider, declared in the manifest with the authority
 * com.telreno.droidarcade.genericprovider, beside the plain FileProvider of the shared credit.
 */
public class GenericFileProvider extends FileProvider
{
}
