package ru.zenrenix.taxophone.view.activities;

/**
 * The screen of the taxi company. The data loader names it as the tag of its company-loading log line; nothing
 * opens it yet.
 */
public class TaxiCompanyActivity extends BaseActivity {
}
