// Stands in for androidx.appcompat.app.AppCompatActivity (R8 name androidx.appcompat.app.c_2), extending the real class.
package androidx.appcompat.app;

public class c_2 extends AppCompatActivity {
}
