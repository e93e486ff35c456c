// Stand-in for the game-business SDK's base fragment of the game page.
package com.branevan.game.business.fragment

import androidx.fragment.app.Fragment

abstract class GameBaseFragment : Fragment()
