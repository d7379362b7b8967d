package com.zalmevia.ampslib;

/**
 * One catalog entry. In the server catalog file is the asset's path on the server; in the local
 * catalog it is the name the asset is saved under in docsDir.
 */
public class DMOAsset
{
	final String name, file;
	final int version;
	final boolean archive, compound, downloaded;

	DMOAsset(String name, int version, boolean archive, boolean compound, String file, boolean downloaded)
	{
		this.name = name;
		this.version = version;
		this.archive = archive;
		this.compound = compound;
		this.file = file;
		this.downloaded = downloaded;
	}

	/** This asset as a local catalog entry not downloaded yet. */
	DMOAsset notDownloaded()
	{
		return new DMOAsset(name, version, archive, compound, name, false);
	}

	/** The catalog line: name version archive compound file downloaded. */
	@Override
	public String toString()
	{
		return name + " " + version + " " + archive + " " + compound + " " + file + " " + downloaded;
	}

	public String getAssetName()
	{
		return name;
	}

	public int getAssetVersion()
	{
		return version;
	}

	public boolean isArchive()
	{
		return archive;
	}

	public boolean isCompoundAsset()
	{
		return compound;
	}

	public boolean isDownloaded()
	{
		return downloaded;
	}
}
