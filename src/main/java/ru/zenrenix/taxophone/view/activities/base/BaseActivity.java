package ru.zenrenix.taxophone.view.activities.base;

/**
 * The root activity under the name SoftInputActivity extends.
 */
public class BaseActivity extends ActivityBase {
}
