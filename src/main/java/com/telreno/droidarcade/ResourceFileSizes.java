/*
 * Looks up a download size for one game's resources. It goes through a map keyed by game, then
 * picks the "compressed" or "uncompressed" entry, then reads one of eight fields chosen by texture
 * format and resolution. No code in this class fills the map, so it must be set before getFileSize
 * is called.
 */
package com.telreno.droidarcade;

import java.util.Map;

public class ResourceFileSizes
{
	/**
	 * Keyed by game identifier; getFileSize reads it with a plain get and uses the result at once.
	 */
	private Map<String, GameResourceFileSizes> resourceFileSizes;
	public class GameResourceFileSizes
	{
		Map<String, FileSizes> fileType;
	}

  public class FileSizes
  {
    int resourcesETC1;
    int resourcesPVRTC;
    int resourcesATITC;
    int resourcesS3TC;
    int highResolutionResourcesETC1;
    int highResolutionResourcesPVRTC;
    int highResolutionResourcesATITC;
    int highResolutionResourcesS3TC;
  }

  /**
   * Format names match exactly and case-sensitively; any other string, ETC1 or unknown, falls
   * through to the ETC1 fields. For example, ("g", "S3TC", true, false) reads the "compressed"
   * entry of game "g" and returns its resourcesS3TC.
   */
  public int getFileSize(String game, String supportedTextureCompressionFormat, boolean compressedFiles, boolean highResolutionTextures)
  {
    GameResourceFileSizes gameResourceFileSizes = resourceFileSizes.get(game);
    String uncompressedString = "uncompressed";
    String compressedString = "compressed";
    FileSizes fileSizes;
    if(compressedFiles)
    {
      fileSizes = gameResourceFileSizes.fileType.get(compressedString);
    }
    else
    {
      fileSizes = gameResourceFileSizes.fileType.get(uncompressedString);
    }

    String pvrtc = "PVRTC";
    String atitc = "ATITC";
    String s3tc = "S3TC";
    if(supportedTextureCompressionFormat.equals(pvrtc)) {
      return highResolutionTextures ? fileSizes.highResolutionResourcesPVRTC : fileSizes.resourcesPVRTC;
    }
    else if(supportedTextureCompressionFormat.equals(atitc)) {
      return highResolutionTextures ? fileSizes.highResolutionResourcesATITC : fileSizes.resourcesATITC;
    }
    else if(supportedTextureCompressionFormat.equals(s3tc))
    {
      return highResolutionTextures ? fileSizes.highResolutionResourcesS3TC : fileSizes.resourcesS3TC;
    }
    else
    {
      return highResolutionTextures ? fileSizes.highResolutionResourcesETC1 : fileSizes.resourcesETC1;
    }
  }
}
