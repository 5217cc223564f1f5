package nl.lanvelin.hvc_app

import androidx.appcompat.app.AppCompatActivity

// SKELETON: to be filled (issue 9)
class ParleyActivity : AppCompatActivity()
