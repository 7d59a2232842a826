// Stands in for the install4j API installer screen (the scripts only cast to it).
package com.install4j.api.screens;

public interface InstallerScreen {
}
