// Stands in for the install4j API installer action (the scripts only cast to it).
package com.install4j.api.actions;

public interface InstallAction {
}
